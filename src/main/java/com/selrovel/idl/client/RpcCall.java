/*
 * Serves as the invocation handler behind every ServiceFactory proxy. For each call it builds a
 * URL from the interface and method names and stores a request builder in the handler. It then
 * runs the before-filters, packs every argument except the trailing handler into the body, runs
 * the after-filters, and sends the request through LWP. ResponseReply turns the reply into either
 * onSuccess or caught. invoke always returns null, so proxied methods are expected to be void.
 */
package com.selrovel.idl.client;

import com.selrovel.pack.common.Cast;
import com.selrovel.pack.common.CastFactory;
import com.selrovel.protocol.android.LWP;
import com.selrovel.protocol.android.Reply;
import com.selrovel.protocol.core.Constants;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;

import unnamed.ServiceMethod;
import unnamed.RpcError;
import unnamed.UriUtil;
import unnamed.Request2;
import unnamed.Request2.RequestBuilder;
import unnamed.Response2;

public class RpcCall implements InvocationHandler {

    private static String DAPTOR_URI = "Adaptor";
    private String appName = null;

    public RpcCall(String appName) {
        this.appName = appName;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        Class<?>[] types = method.getParameterTypes();
        // The handler must be the last parameter; a method without one fails here, before anything
        // is sent.
        if (types.length == 0 || !RequestHandler.class.isAssignableFrom(types[types.length - 1])) {
            throw new IllegalArgumentException("RequestHandler should be the last parameter at: " + method.getName());
        }

        RequestHandler<Object> handler = (RequestHandler<Object>) args[types.length - 1];

        try {
            RequestBuilder builder = Request2.builder(url(method));
            //hardcode
            Object mid = handler.get("mid");
            if (mid != null) {
                builder.addHeader("mid", mid + " 0");
            }

            handler.setRequestBuilder(builder);

            // The builder is set before the before-filters run, so they can edit headers such as
            // "dt" that writePack then reads. The after-filters see the packed body.
            handler.getRequestFilterChain().filterBefore(handler);
            handler.setRequestBuilder(writePack(handler.getRequestBuilder(), args));
            handler.getRequestFilterChain().filterAfter(handler);

            // Methods annotated with ServiceMethod are sent once via askOnce; all others go
            // through LWP.ask.
            call(handler.getRequestBuilder().build(), new ResponseReply(handler), !method.isAnnotationPresent(ServiceMethod.class));
        } catch (Exception e) {
            // Failures while building or sending reach the handler with a null RpcError and the
            // exception as the cause.
            handler.caught(null, e);
        }
        return null;
    }

    /**
     * Produces the prefix, then "Adaptor" plus a separator only when appName is set, then the
     * domain derived from the interface's simple name, a separator, and the method name.
     */
    protected String url(Method method) {
        String domain = UriUtil.toDomain(method.getDeclaringClass().getSimpleName());
        StringBuilder sb = new StringBuilder(UriUtil.URI_PREFIX);
        if (appName != null) {
            sb.append(DAPTOR_URI).append(UriUtil.URI_SEPARATOR);
        }
        return sb.append(domain).append(UriUtil.URI_SEPARATOR).append(method.getName()).toString();
    }

    /**
     * In case for pack the params.
     *
     * @param request the sdk request
     * @param args    the rpc params
     * @throws Exception
     */
    protected RequestBuilder writePack(RequestBuilder request, Object[] args) throws Exception {
        // With zero or one argument, only the handler is present, so the body is left unset.
        if (args == null || args.length <= 1) {
            return request;
        }

        List<String> dtList = request.getHeader("dt");
        // "p" is the codec name used when the request carries no "dt" header.
        String dt = "p";
        if (dtList != null && !dtList.isEmpty()) {
            dt = dtList.get(0);
        }
        // Copies every argument but the last, which drops the handler.
        Object[] newArgs = new Object[args.length - 1];
        for (int i = 0; i < newArgs.length; i++) {
            newArgs[i] = args[i];
        }

        request = request.setBody(CastFactory.getCast(dt).cast(newArgs, false));
        return request;
    }

    private void call(Request2 request, Reply<Response2> reply, boolean retry) {
        if (!retry) {
            LWP.askOnce(request, reply);
        } else {
            LWP.ask(request, reply);
        }
    }


    static class ResponseReply implements Reply<Response2> {
        private final RequestHandler<Object> handler;

        public ResponseReply(RequestHandler<Object> handler) {
            this.handler = handler;
        }

        @Override
        public void on(Response2 response) {
            try {
                Constants.Status status = response.getStatus();
                byte[] bytes = response.getBody();
                String dt = response.getHeader("dt");
                // The codec comes from the reply's own "dt" header, not from the request's.
                Cast cast = CastFactory.getCast(dt);

                if (Constants.Status.OK == status) {
                    // For a Void response type, the body is never decoded.
                    if (handler.getType() == Void.class) {
                        handler.onSuccess(null);
                    } else {
                        handler.onSuccess(cast.cast(bytes, handler.getType()));
                    }
                } else if (Constants.Status.INTERNAL_SERVER_ERROR == status) {
                    // A server error body is decoded as a structured RpcError.
                    handler.caught((RpcError) cast.cast(bytes, RpcError.class), null);
                } else {
                    // Any other status becomes an RpcError holding the numeric code as text and
                    // the body read as UTF-8, or "" when there is no body.
                    handler.caught(new RpcError("" + status.code,
                            bytes != null ? new String(bytes, "utf-8") : ""), null);
                }
            } catch (Exception e) {
                // Decoding failures are reported with a null RpcError and the exception as the
                // cause.
                handler.caught(null, e);
            }

        }
    }
}
