/*
 * Relays requests, responses, received messages and control actions to a ReceiveService subclass
 * by starting it with Intents whose action is an Action name. init must run first; until then
 * CONTEXT is null and every send is silently dropped. Requests sent through ask or askOnce leave
 * their callback in a static map keyed by request id, and onResponse removes and runs it when the
 * matching response comes back.
 */
package com.selrovel.protocol.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BundleCodec;
import unnamed.Message;
import unnamed.Request2;
import unnamed.RequestFlags;
import unnamed.Response2;
import unnamed.Session;

public class AidlAgent {

    private static Context CONTEXT;
    private static Class<? extends ReceiveService> SERVICE_CLASS;
    public static void init(Context context, Class<? extends ReceiveService> clazz) {
        CONTEXT = context;
        SERVICE_CLASS = clazz;
    }

    /**
     * ReceiveService compares the incoming Intent action with these names.
     */
    public enum Action {
        SEND,
        LOGOUT,
        RECEIVE,
        DISCONNECT
    }

    /**
     * An entry stays here until a response with the same id reaches onResponse; asking twice with
     * one id replaces the earlier callback.
     */
    private static Map<String, Reply<Response2>> callbacks = new HashMap<String, Reply<Response2>>();

    public static void ask(Request2 request, Reply<Response2> callback) {
        doAsk(request, callback);
    }

    public static void askOnce(Request2 request, Reply<Response2> callback) {
        doAsk(request, callback);
    }

    private static void doAsk(Request2 request, Reply<Response2> callback) {
        // A request without a session takes Session.current() at the moment it is asked.
        if (request.getSession() == null) {
            request.setSession(Session.current());
        }
        // The callback is stored before sending, so a response that returns quickly can still find
        // it.
        callbacks.put(request.getId(), callback);
        send(AidlAgent.Action.SEND, request);
    }

    public static void logout() {
        send(AidlAgent.Action.LOGOUT, null);
    }

    public static void disConnect() {
        send(AidlAgent.Action.DISCONNECT, null);
    }

    public static void onReceive(Message message) {
        send(Action.RECEIVE, message);
    }

    public static void sendResponse(Response2 response) {
        send(Action.SEND, response);
    }

    public static void onResponse(Response2 response) {
        Reply<Response2> callback = callbacks.remove(response.getId());
        if (callback != null) {
            callback.on(response);
        }
    }

    /**
     * FROM_AIDL is set before encoding so the flag travels inside the bundles; one message can
     * encode into several bundles, and each one is delivered by its own startService call on the
     * same Intent.
     */
    private static void send(Action action, Message message) {
        if (CONTEXT != null) {
            Intent intent = new Intent(CONTEXT, SERVICE_CLASS);
            intent.setAction(action.name());
            if (message != null) {
                message.attr(RequestFlags.FROM_AIDL).set(true);
                List<Bundle> bundles = BundleCodec.encode(message);
                for (Bundle bundle : bundles) {
                    intent.putExtras(bundle);
                    send(intent);
                }
            } else {
                send(intent);
            }
        }
    }

    private static void send(Intent intent) {
        if (AidlAgent.CONTEXT != null) {
            AidlAgent.CONTEXT.startService(intent);
        }
    }
}
