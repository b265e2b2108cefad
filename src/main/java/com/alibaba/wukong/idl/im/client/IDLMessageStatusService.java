/*
 * Declares one call that takes a list of message ids to mark as read, answered through a Void
 * handler.
 */
package com.alibaba.wukong.idl.im.client;

import com.selrovel.idl.client.RequestHandler;

import java.util.List;

import unnamed.RequestService;

public interface IDLMessageStatusService extends RequestService {
    void updateToRead(List<Long> ids, RequestHandler<Void> handler);
}
