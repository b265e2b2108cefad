package com.selrovel.protocol.android;

import java.net.URI;
import java.util.Map;

import unnamed.RegistrationFactory;

/**
 * 可以让子类提供自定义配置的功能
 */
public interface Extension {

    /**
     * 默认服务地址
     */
    URI defaultServerURI();

    /**
     * vip服务地址
     */
    URI vipServerUri();

    /**
     * 固定服务地址
     */
    URI fixedServerURI();

    /**
     * 公钥列表
     */
    Map<String, byte[]> pubkeys();

    /**
     * 获取服务器vhost
     */
    String getVhost();

    /**
     * 注册Session时额外需要将的属性及一些hook
     */
    RegistrationFactory.SessionHooks registration();
    
    /**
     * 刷新令牌地址
     * @return 获取令牌地址
     */
    String refreshTokenUri();
}
