package com.selrovel.idl.client;

import java.util.ArrayList;
import java.util.List;

/** The filters of one RPC handler: "before" run ahead of packing the arguments, "after" once they are packed. */
public class RequestFilterChain {
    private final List<RequestFilter> before = new ArrayList<RequestFilter>();
    private final List<RequestFilter> after = new ArrayList<RequestFilter>();

    public void addBefore(RequestFilter filter) {
        before.add(filter);
    }

    public void addAfter(RequestFilter filter) {
        after.add(filter);
    }

    public void filterBefore(RequestContext context) {
        for (RequestFilter filter : before) {
            filter.filter(context);
        }
    }

    public void filterAfter(RequestContext context) {
        for (RequestFilter filter : after) {
            filter.filter(context);
        }
    }
}
