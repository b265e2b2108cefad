package com.alibaba.doraemon.trace;

import java.io.File;

/**
 * 上传压缩后的日志文件
 */
public interface TraceUploader {
    void uploadFile(String groupName, int level, File file);
}
