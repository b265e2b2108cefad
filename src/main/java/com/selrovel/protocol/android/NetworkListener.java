package com.selrovel.protocol.android;

public interface NetworkListener {
    void onConnected();

    void onDisconnected(Exception cause);

    void onConnectFailed(Exception cause);

    void onNetworkUnavailable();
}
