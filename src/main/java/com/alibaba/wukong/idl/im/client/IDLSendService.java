/*
 * Declares sending a new message and forwarding one. Both calls report a SendResultModel through
 * their handler, so callers receive the same result type either way.
 */
package com.alibaba.wukong.idl.im.client;

import com.alibaba.wukong.idl.im.models.ForwardMessageModel;
import com.alibaba.wukong.idl.im.models.SendMessageModel;
import com.alibaba.wukong.idl.im.models.SendResultModel;
import com.selrovel.idl.client.RequestHandler;

import unnamed.RequestService;

public interface IDLSendService extends RequestService {

    void send(final SendMessageModel message, RequestHandler<SendResultModel> handler);

    void forward(final ForwardMessageModel message, RequestHandler<SendResultModel> handler);
}
