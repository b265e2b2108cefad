/*
 * Sends a raw byte body to a named service; the reply bytes arrive through the callback.
 */
package unnamed;

import com.alibaba.wukong.Callback;

/**
 * 发送原始数据接口，内部使用
 */

public interface ByteSender {
    void send(String service, byte[] body, Callback<byte[]> callback);
}
