package com.alibaba.doraemon.image;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

import com.alibaba.doraemon.request.RequestInputStream;

/**
 * 
 * 外部自定义的设置解码
 */
public interface ImageDecoder {
    /**
     * Fixed tag value for custom decoding; treat the number as opaque.
     */
    public static final int SELFDECODERTAG=0x20140807;
    /**
     * 获取要显示的drawable
     * @param stream
     * @param res
     * @param uri
     * @param key
     * @param lang
     * @return
     */
    BitmapDrawable decode(RequestInputStream stream,Resources res, String uri, String key, String lang) ;
}
