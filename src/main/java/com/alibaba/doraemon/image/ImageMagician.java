package com.alibaba.doraemon.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

/**
 * Loads images from urls into views through a cache.
 */
public interface ImageMagician {
    /**
     * Artifact name for the image service.
     */
    public static final String IMAGE_ARTIFACT = "IMAGE";

    /**
     * 设置listener
     * @param context
     * @param listener
     */
    void setRequestListener(Context context, RequestListener listener);
    
    /**
     * 将图片写入缓存
     * @param view
     * @param imagedescription
     * @param uri
     * @param lang
     */
    void fillImage2Cache(Bitmap view, byte[] imagedescription, String uri,
                String lang) ;
    /**
     * Counterpart of setImageBackground that sets the view's drawable instead of its background.
     */
    void setImageDrawable(final ImageView view, String url, AbsListView listView);
    /**
     * 设置background
     * @param view
     * @param url
     * @param listView
     */
    void setImageBackground(final View view, String url, AbsListView listView);
    /**
     * 预下载,比如对于一个无限滚动到listview，就可以提前下载之后的图片
     * @param view
     * @param url
     */
    void preDownloadImage(final View view, String url);
    /**
     * 清空内存缓存
     */
    void clearMemoryCache();
    /**
     * 设置解码器
     * @param context
     * @param decoder
     */
    void setDecoder(Context context, ImageDecoder decoder);
    /**
     * 是否开启快速滚动
     * @param absListView
     * @param enable
     */
    void setFastScrollEnabled(AbsListView absListView, boolean enable);
    /**
     * 设置imageparser,应用于图片url处理
     * @param context
     * @param uriParser
     */
    void setUrlParser(Context context, UrlParser uriParser);
    /**
     * Takes the same view and url as getImageDiskCache, so both refer to the same cached entry.
     */
    void removeImageDiskCache(View view, String url);
    /**
     * 如果存在，则返回图像缓存
     * @param view
     * @param url
     */
    byte[] getImageDiskCache(View view, String url);
}
