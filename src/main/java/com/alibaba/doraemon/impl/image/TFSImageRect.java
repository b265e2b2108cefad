/*
 * Holds a requested image width, height and scale type, and converts to and from the
 * comma-separated text "width,height[,suffix]". The string constructor parses that text and
 * toString writes it back, so the text works as a configuration key; zoom, fixed_zoom and
 * crop_only all render without a suffix.
 */
package com.alibaba.doraemon.impl.image;

import java.security.InvalidParameterException;

public class TFSImageRect
{
	private long width;
	private long height;
	private TFSScaleType type;
	
	public long getWidth()
	{
		return width;
	}
	public void setWidth(long width)
	{
		this.width = width;
	}
	public long getHeight()
	{
		return height;
	}
	public void setHeight(long height)
	{
		this.height = height;
	}
	public TFSScaleType getScaleType()
	{
		return type;
	}
	public void setScaleType(TFSScaleType type)
	{
		this.type = type;
	}
	public TFSImageRect(long w,long h,TFSScaleType t)
	{
		this.width = w;
		this.height = h;
		this.type = t;
	}
	public TFSImageRect(long w,long h)
	{
		this.width = w;
		this.height = h;
		this.type = TFSScaleType.zoom;
	}
	/**
	 * A null string throws; fewer than two parts or non-numeric sizes fail in the split or parse
	 * below. For example, "120,90,xz" gives 120, 90, crop_zoom, while "120,90" or a fourth part
	 * falls back to zoom.
	 */
	public TFSImageRect(String configStr)
	{
		if(configStr == null)
		{
			throw new InvalidParameterException();
		}
		String[] configs = configStr.split(",");
		this.width = Long.valueOf(configs[0]);
		this.height = Long.valueOf(configs[1]);
		if(configs.length==3)
		{
			this.type = TFSScaleType.buildScaleType(configs[2]);
		}
		else
		{
			this.type = TFSScaleType.zoom;
		}
	}
	@Override
	public String toString()
	{
		StringBuilder str = new StringBuilder();
		str.append(width).append(",").append(height);
		// (120,90,zoom) gives "120,90"; (120,90,crop_zoom) gives "120,90,xz".
		if(!type.toString().equals("")) str.append(",").append(type.toString());
		return str.toString();
	}
}
