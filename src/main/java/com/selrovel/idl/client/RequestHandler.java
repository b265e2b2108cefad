/*
 * Adds two things to the context: a filter chain that runs before and after argument packing, and
 * the Type that a successful reply body is decoded to.
 */
package com.selrovel.idl.client;

import java.lang.reflect.Type;

import unnamed.RpcError;

/**
 * RPC onSuccess或者caught回调接口
 * 
 */
public interface RequestHandler<T> extends RequestContext {
    RequestFilterChain getRequestFilterChain();

    void addBeforeFiler(RequestFilter filter);

    void addAfterFiler(RequestFilter filter);

    Type getType();

    void onSuccess(T t);

    void caught(RpcError error, Throwable cause);
}
