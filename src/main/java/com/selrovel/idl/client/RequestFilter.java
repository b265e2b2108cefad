package com.selrovel.idl.client;

/** Changes an RPC request (its RequestBuilder) before or after the arguments are packed. */
public interface RequestFilter {
    void filter(RequestContext context);
}
