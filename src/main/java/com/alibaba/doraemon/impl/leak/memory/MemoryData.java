package com.alibaba.doraemon.impl.leak.memory;

/**
 * One memory sample. Sizes are the heap values divided by 1024 in MemoryUseMonitor.getData; time
 * is "mm:ss".
 */
public class MemoryData {
	public double memTotal; // total application memory
	public double memNative; // native memory
	public double memDalvik; // dalvik memory
	public String time;
}
