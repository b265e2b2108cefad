package com.alibaba.doraemon.impl.request;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 读取本地文件(路径或 file://)，以 200 交付，没有响应头
 */
public class LocalFileDispatcher implements Runnable {
    private static final String FILE_SCHEME = "file://";

    private final InputStreamRequest mRequest;
    private final ResponseDelivery mDelivery;

    public LocalFileDispatcher(InputStreamRequest request, ResponseDelivery delivery) {
        mRequest = request;
        mDelivery = delivery;
    }

    @Override
    public void run() {
        String path = mRequest.getUrl();
        if (path.regionMatches(true, 0, FILE_SCHEME, 0, FILE_SCHEME.length())) {
            path = path.substring(FILE_SCHEME.length());
        }
        File file = new File(path);
        OutInputStream stream = null;
        try {
            stream = OutInputStream.fromInputStream(new FileInputStream(file), (int) file.length());
        } catch (FileNotFoundException e) {
            // 交付错误
        }
        if (stream != null) {
            mDelivery.postResponse(mRequest, new NetworkResponse(200, null, stream));
        } else {
            mDelivery.postError(mRequest, new VolleyError(new FileNotFoundException(path)));
        }
    }
}
