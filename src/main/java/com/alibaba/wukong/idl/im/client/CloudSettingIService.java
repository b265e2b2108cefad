/*
 * Exposes a single call that submits one CloudSettingModel and receives a Long through its
 * handler.
 */
package com.alibaba.wukong.idl.im.client;

import com.alibaba.wukong.idl.im.models.CloudSettingModel;
import com.selrovel.idl.client.RequestHandler;

import unnamed.RequestService;

public interface CloudSettingIService extends RequestService {
    //=====================云设置===========
    void updateCloudSettings(CloudSettingModel cloudSettings, RequestHandler<Long> handler);
}
