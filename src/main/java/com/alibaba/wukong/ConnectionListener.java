package com.alibaba.wukong;

/**
 * Listener of the connection to the IM server
 */
public interface ConnectionListener {

    void onConnected();

    void onDisconnected(String reason);
}
