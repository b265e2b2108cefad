/*
 * Turns an image URL into a cache key by dropping the file extension of its last path segment
 * while keeping any query string.
 */
package com.alibaba.doraemon.impl.image;

import android.view.View;

import com.alibaba.doraemon.image.UrlParser;

public class DefaultUrlParser implements UrlParser {

    @Override
    public String url2Key(View view, String src) {
        return removePictureSuffix(src);
    }

    private String removePictureSuffix(String url) {
        int end = url.indexOf('?');
        if (end == -1) {
            end = url.length();
        }
        int idx = url.lastIndexOf('.', end - 1);
        if (idx != -1 && idx > url.lastIndexOf('/', end - 1)) {
            return url.substring(0, idx) + url.substring(end);
        } else {
            return url;
        }
    }

}
