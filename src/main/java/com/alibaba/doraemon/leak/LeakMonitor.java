package com.alibaba.doraemon.leak;

/**
 * Activity 泄露与内存使用监控
 */
public interface LeakMonitor {
    void startMonitor();

    void stopMonitor();
}
