package com.alibaba.wukong.auth;

/**
 * Information of the signed-in user
 */
public interface AuthInfo {

    long getOpenId();

    String getDomain();

    String getNickname();

    String getCmd();

    AuthStatus getStatus();

    String getMobile();

    enum AuthStatus {
        ONLINE,
        OFFLINE
    }
}
