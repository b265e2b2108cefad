package com.alibaba.wukong.im;

/**
 * Public mutable holder. Assigning content shares the array reference, so later changes to the
 * array are visible through this object.
 */
public class CustomData {
	/**
	 * the type of custom data
	 */
	public int type;
	
	/**
	 * the content of the current command data
	 */
	public byte[] content;
}
