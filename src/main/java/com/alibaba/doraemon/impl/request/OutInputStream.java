package com.alibaba.doraemon.impl.request;

import com.alibaba.doraemon.request.RequestInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 以字节数组保存的响应体
 */
public class OutInputStream extends RequestInputStream {
    private final byte[] mBytes;
    private int mPosition = 0;
    private int mMark = 0;

    private OutInputStream(byte[] bytes) {
        mBytes = bytes;
    }

    public static OutInputStream fromBytes(byte[] bytes) {
        return bytes == null ? null : new OutInputStream(bytes);
    }

    /** 读完 in 并关闭它；len 为预计长度，未知时小于等于 0；读取失败时返回 null */
    public static OutInputStream fromInputStream(InputStream in, int len) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(len > 0 ? len : 8192);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new OutInputStream(out.toByteArray());
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    @Override
    public int length() {
        return mBytes.length;
    }

    @Override
    public byte[] toBytes() {
        return mBytes;
    }

    @Override
    public synchronized int read() {
        return mPosition < mBytes.length ? mBytes[mPosition++] & 0xff : -1;
    }

    @Override
    public synchronized int read(byte[] buffer, int offset, int count) {
        if (mPosition >= mBytes.length) {
            return -1;
        }
        count = Math.min(count, mBytes.length - mPosition);
        System.arraycopy(mBytes, mPosition, buffer, offset, count);
        mPosition += count;
        return count;
    }

    @Override
    public synchronized long skip(long n) {
        long skipped = Math.max(0, Math.min(n, mBytes.length - mPosition));
        mPosition += skipped;
        return skipped;
    }

    @Override
    public synchronized int available() {
        return mBytes.length - mPosition;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public synchronized void mark(int readlimit) {
        mMark = mPosition;
    }

    @Override
    public synchronized void reset() {
        mPosition = mMark;
    }
}
