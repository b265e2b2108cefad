package com.alibaba.doraemon.impl.cache;

public class ImageCacheFetcher extends CacheFetcher {
    public ImageCacheFetcher() {
        super("image");
    }
}
