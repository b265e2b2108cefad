/*
 * Base class for typed push receivers. The constructor reads the subclass's generic argument as
 * the message type and registers the handler with RequestDispatcher.INSTANCE under its topic.
 * Subclasses implement handle and answer through a Responder.
 */
package com.selrovel.idl.client.push;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import unnamed.RequestDispatcher;

public abstract class ReceiverMessageHandler<T> {

    private Type messageType;
    private String topic;

    public ReceiverMessageHandler(String topic) {
        Type superType = getClass().getGenericSuperclass();
        // The runtime class must directly extend this class with a type argument, e.g. new
        // ReceiverMessageHandler<Foo>("t") {...}. A raw subclass makes this cast throw
        // ClassCastException.
        ParameterizedType pt = (ParameterizedType) superType;
        messageType = pt.getActualTypeArguments()[0];
        this.topic = topic;
        RequestDispatcher.INSTANCE.register((ReceiverMessageHandler<Object>) this);
    }

    public String getTopic() {
        return topic;
    }

    public Type getMessageType() {
        return messageType;
    }

    public abstract void handle(T message, Responder responder);

    public interface Responder {
        void acknowledge();

        void reject(String message);

        String getMessageId();
    }

}
