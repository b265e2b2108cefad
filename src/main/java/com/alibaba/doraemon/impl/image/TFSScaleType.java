/*
 * Lists the scale modes and their URL text: only crop_zoom prints "xz", and buildScaleType maps
 * "xz" back, anything else to zoom.
 */
package com.alibaba.doraemon.impl.image;

public enum TFSScaleType
{
	zoom,
	fixed_zoom,
	crop_only,
	crop_zoom;
	
	final static String CROP_ONLY = "xc";
	final static String CROP_ZOOM = "xz";
	@Override
	public String toString()
	{
		if(this.ordinal() == crop_zoom.ordinal()) return CROP_ZOOM;
		return "";
	}
	public static TFSScaleType buildScaleType(String str)
	{
		if(str.equals(CROP_ZOOM)) return TFSScaleType.crop_zoom;
		return TFSScaleType.zoom;
	};
}
