package com.alibaba.doraemon.request;

import java.io.InputStream;

/**
 * 响应体：可再次读取，toBytes 不移动读取位置
 */
public abstract class RequestInputStream extends InputStream {
    public abstract int length();

    public abstract byte[] toBytes();
}
