package com.alibaba.doraemon.impl.cache;

public class AudioCacheFetcher extends CacheFetcher {
    public AudioCacheFetcher() {
        super("audio");
    }
}
