package com.alibaba.doraemon.impl.image;

import android.view.View;

import com.alibaba.doraemon.image.UrlParser;

public class DefaultUrlParser implements UrlParser {

    @Override
    public String url2Key(View view, String src) {
        return removePictureSuffix(src);
    }

    private String removePictureSuffix(String url) {
        int idx = url.lastIndexOf('.');
        if (idx != -1) {
            return url.substring(0, idx);
        } else {
            return url;
        }
    }

}
