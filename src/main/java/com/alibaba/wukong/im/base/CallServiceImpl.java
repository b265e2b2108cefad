/*
 * Sends raw bytes to a server URI over LWP. Each call is posted to the IMContext executor and
 * wrapped in a request to a fixed adapter path, with the real URI carried in a header. The reply
 * is then passed to the callback. mImContext must be injected before send is called.
 */
package com.alibaba.wukong.im.base;

import com.alibaba.wukong.Callback;
import com.selrovel.protocol.android.LWP;
import com.selrovel.protocol.android.Reply;
import com.selrovel.protocol.core.Constants;

import javax.inject.Inject;

import unnamed.ByteSender;
import com.alibaba.wukong.im.context.IMContext;
import unnamed.Request2;
import unnamed.Response2;

public class CallServiceImpl implements ByteSender {
    private static final String adapterPath = "/r/Adapter";

    private static final String uriHeader = "x-uri";

    @Inject
    protected IMContext mImContext;

    @Override
    public void send(final String uri, final byte[] data, final Callback<byte[]> listener) {
        // send returns at once, and the callback runs later, when the reply arrives.
        mImContext.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Request2.RequestBuilder request = Request2.builder(adapterPath);
                request.setBody(data);
                request.addHeader(uriHeader, uri);
                LWP.ask(request.build(), new Reply() {
                    @Override
                    public void on(final Object o) {
                        handleResponse((Response2) o);
                    }

                    public void handleResponse(Response2 response) {
                        // INTERNAL_SERVER_ERROR is treated as success too, so the body of such a
                        // reply reaches onSuccess rather than onException.
                        if (response.getStatus() == Constants.Status.OK
                                || response.getStatus() == Constants.Status.INTERNAL_SERVER_ERROR) {
                            if (listener != null)
                                listener.onSuccess(response.getBody());
                        } else {
                            if (listener != null) {
                                // Other statuses report the numeric code as a string. The body is
                                // decoded in the platform default charset, or a fixed error text
                                // is used when there is no body.
                                String error = response.getBody() != null ? new String(response.getBody())
                                        : "UNKNOWN_ERR";
                                listener.onException("" + response.getStatus().code, error);
                            }
                        }
                    }
                });
            }
        });
    }
}
