/*
 * Gives RequestHandler implementations their shared plumbing: a filter chain, a key-value context
 * map, and the request builder that RpcCall stores during a call. Subclasses supply only onSuccess
 * and may override caught.
 */
package com.selrovel.idl.client;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import unnamed.RpcError;
import unnamed.Request2.RequestBuilder;

public abstract class BaseRequestHandler<T> implements RequestHandler<T> {

    private RequestBuilder request = null;
    private final Type type;
    private final RequestFilterChain filerChain;

    /**
     * RpcCall reads the "mid" entry from this map to add a header to the request.
     */
    private final Map<String, Object> ctxValues;

    public BaseRequestHandler() {
        // the response type is taken from the subclass's generic argument
        ParameterizedType pt = (ParameterizedType) getClass().getGenericSuperclass();
        // Works only when the concrete class directly extends BaseRequestHandler with a real type
        // argument. For example, new BaseRequestHandler<Long>(){} gives Long, and Void makes the
        // reply skip body decoding. Without a type argument, the cast to ParameterizedType throws
        // ClassCastException.
        this.type = pt.getActualTypeArguments()[0];
        filerChain = new RequestFilterChain();
        ctxValues = new HashMap<String, Object>();
    }

    public RequestFilterChain getRequestFilterChain() {
        return filerChain;
    }

    @Override
    public void addBeforeFiler(RequestFilter filter) {
        filerChain.addBefore(filter);
    }

    @Override
    public void addAfterFiler(RequestFilter filter) {
        filerChain.addAfter(filter);
    }

    public Type getType() {
        return type;
    }

    /**
     * Does nothing by default, so failures are dropped unless a subclass overrides this.
     */
    @Override
    public void caught(RpcError error, Throwable cause) {
    }

    public Object get(String key) {
        return ctxValues.get(key);
    }

    public void put(String key, Object value) {
        ctxValues.put(key, value);
    }

    public RequestBuilder getRequestBuilder() {
        return request;
    }

    public void setRequestBuilder(RequestBuilder request) {
        this.request = request;
    }
}
