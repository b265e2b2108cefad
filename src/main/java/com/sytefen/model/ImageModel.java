package com.sytefen.model;

import android.graphics.Bitmap;

/**
 * 拍下或选中的照片: 图片和它的文件路径.
 */
public class ImageModel {

    private final Bitmap bitmap;
    private final String path;

    public ImageModel(Bitmap bitmap, String path) {
        this.bitmap = bitmap;
        this.path = path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getPath() {
        return path;
    }
}
