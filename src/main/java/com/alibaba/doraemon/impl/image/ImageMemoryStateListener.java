/*
 * Receives the bitmap budget and occupancy, in bytes, when ImageMemoryCache cannot trim below
 * budget.
 */
package com.alibaba.doraemon.impl.image;

public interface ImageMemoryStateListener {
    public void onMemoryOverflow(long maxMemory, long occupy);
}
