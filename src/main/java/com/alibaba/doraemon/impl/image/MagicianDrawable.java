package com.alibaba.doraemon.impl.image;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 绑定到视图上的图片：持有从内存缓存借出的位图，没有位图时画占位图
 * recycle 归还位图；flushImg2Cache 暂时归还，下次绘制时再从内存缓存借出
 */
public class MagicianDrawable extends Drawable {
    private BitmapDrawable mRaw;
    private final String mUrl;
    private final String mKey;
    private final ImageMagicianImpl mOwner;
    private final Drawable mPlaceholder;
    private final View mView;
    private boolean mFlushed = false;
    private boolean mRecycled = false;

    private MagicianDrawable(Drawable raw, String url, ImageMagicianImpl owner, Drawable placeholder, View view,
            String key) {
        mRaw = raw instanceof BitmapDrawable ? (BitmapDrawable) raw : null;
        mUrl = url;
        mOwner = owner;
        mPlaceholder = placeholder;
        mView = view;
        mKey = key;
    }

    public static MagicianDrawable obtain(Drawable raw, String url, ImageMagicianImpl owner, Drawable placeholder,
            View view, String key) {
        return new MagicianDrawable(raw, url, owner, placeholder, view, key);
    }

    public synchronized void recycle() {
        if (!mRecycled) {
            release();
            mRecycled = true;
        }
    }

    public synchronized void flushImg2Cache() {
        if (!mRecycled && mRaw != null) {
            release();
            mFlushed = true;
        }
    }

    private void release() {
        if (mRaw != null) {
            mOwner.releaseDrawable(mKey, mRaw);
            mRaw = null;
        }
    }

    public boolean isRecycled() {
        return mRecycled;
    }

    public int getByteCount() {
        BitmapDrawable raw = mRaw;
        return raw == null || raw.getBitmap() == null ? 0 : raw.getBitmap().getByteCount();
    }

    public String getBindedUrl() {
        return mUrl;
    }

    /** 当前显示的图片：位图，没有时为占位图 */
    private synchronized Drawable current() {
        if (mRaw == null && mFlushed && !mRecycled) {
            Drawable hired = mOwner.getDrawableInMem(mKey);
            if (hired instanceof BitmapDrawable) {
                mRaw = (BitmapDrawable) hired;
                mFlushed = false;
                mRaw.setBounds(getBounds());
            }
        }
        return mRaw != null ? mRaw : mPlaceholder;
    }

    @Override
    public void draw(Canvas canvas) {
        Drawable drawable = current();
        if (drawable != null) {
            drawable.setBounds(getBounds());
            drawable.draw(canvas);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        Drawable drawable = current();
        if (drawable != null) {
            drawable.setBounds(bounds);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        Drawable drawable = current();
        return drawable == null ? -1 : drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        Drawable drawable = current();
        return drawable == null ? -1 : drawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        Drawable drawable = current();
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        Drawable drawable = current();
        if (drawable != null) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
