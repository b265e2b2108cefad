package com.alibaba.wukong.im.cloud;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.idl.im.client.CloudSettingIService;
import com.alibaba.wukong.idl.im.models.CloudSettingModel;
import com.selrovel.idl.client.ServiceFactory;

import unnamed.RpcCallbackHandler;

/**
 * Cloud setting RPC calls.
 */
public class CloudSettingRpc {

    public void updateCloudSetting(CloudSettingModel model, Callback<Long> callback) {
        RpcCallbackHandler<Long, Long> handler = new RpcCallbackHandler<Long, Long>(callback) {

            @Override
            public Long convert(Long version) {
                return version;
            }
        };
        ServiceFactory.get(CloudSettingIService.class).updateCloudSettings(model, handler);
    }
}
