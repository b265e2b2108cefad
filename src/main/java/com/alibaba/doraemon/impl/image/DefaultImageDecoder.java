package com.alibaba.doraemon.impl.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.alibaba.doraemon.image.ImageDecoder;
import com.alibaba.doraemon.request.RequestInputStream;

/**
 * 默认解码：BitmapFactory 能解的格式
 */
public class DefaultImageDecoder implements ImageDecoder {
    @Override
    public BitmapDrawable decode(RequestInputStream stream, Resources res, String uri, String key, String lang) {
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        return bitmap == null ? null : new BitmapDrawable(res, bitmap);
    }
}
