/*
 * A per-call store of named values plus the request builder that RpcCall sets and that filters may
 * replace.
 */
package com.selrovel.idl.client;

import unnamed.Request2.RequestBuilder;

public interface RequestContext {
    void put(String key, Object value);

    Object get(String key);

    RequestBuilder getRequestBuilder();

    void setRequestBuilder(RequestBuilder request);
}
