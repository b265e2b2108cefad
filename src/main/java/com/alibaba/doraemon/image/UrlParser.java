package com.alibaba.doraemon.image;

import android.view.View;

/**
 * 将url转变为key
 *
 */
public interface UrlParser {
    /**
     * @param view
     * @param url
     * @return url对应的key
     */
    public String url2Key(View view, String url);
}
