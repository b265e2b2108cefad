package com.alibaba.doraemon.utils;

import android.os.Debug;

public class MemoryUtil {
    /**
     * Java 堆：{总大小, 已分配, 空闲}，单位 KB
     */
    public static long[] getHeapDalvik() {
        Runtime runtime = Runtime.getRuntime();
        long total = runtime.totalMemory() >> 10;
        long free = runtime.freeMemory() >> 10;
        return new long[]{total, total - free, free};
    }

    /**
     * native 堆：{总大小, 已分配, 空闲}，单位 KB
     */
    public static long[] getHeapNative() {
        return new long[]{Debug.getNativeHeapSize() >> 10, Debug.getNativeHeapAllocatedSize() >> 10,
                Debug.getNativeHeapFreeSize() >> 10};
    }
}
