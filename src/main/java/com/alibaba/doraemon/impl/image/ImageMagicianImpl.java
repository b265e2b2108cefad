/*
 * Loads images from URLs into Android views, either as an ImageView's drawable or as a view's
 * background. setImage turns the URL into a cache key through a UrlParser and tries three sources
 * in order: decoded bitmaps in memory, raw image bytes in memory decoded on the spot, and finally
 * a network Request backed by a file cache. Each view records its key and its bound object (a
 * MagicianDrawable once shown, or the Request while waiting) in view tags. All views waiting on
 * one key share a single download through mDownloadingPool. ImageRequestReceiver decodes the
 * response and posts it to the main-thread Handler, which caches it and binds it to every waiting
 * view. Activity lifecycle callbacks and a wrapping scroll listener pause, resume and cancel
 * request groups named after the activity or list view.
 */
package com.alibaba.doraemon.impl.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.Priority;
import com.alibaba.doraemon.cache.Cache;
import com.alibaba.doraemon.cache.CacheEntity;
import com.alibaba.doraemon.image.ImageDecoder;
import com.alibaba.doraemon.image.ImageMagician;
import com.alibaba.doraemon.image.RequestListener;
import com.alibaba.doraemon.image.UrlParser;
import com.alibaba.doraemon.impl.request.OutInputStream;
import com.alibaba.doraemon.lifecycle.ActivityLifecycleCallbacksCompat;
import com.alibaba.doraemon.lifecycle.LifecycleMonitor;
import com.alibaba.doraemon.request.InnerRequestListener;
import com.alibaba.doraemon.request.Request;
import com.alibaba.doraemon.request.RequestInputStream;
import com.alibaba.doraemon.request.Response;
import com.alibaba.doraemon.request.ResponseReceiver;
import com.alibaba.doraemon.utils.CallbackUtils;
import com.alibaba.doraemon.utils.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registered as an activity lifecycle callback in the constructor, so the same instance also
 * reacts to every activity's resume, stop and destroy.
 */
@SuppressLint("NewApi")
public class ImageMagicianImpl extends ActivityLifecycleCallbacksCompat implements ImageMagician {
    private final static String               TAG                       = "ImageMagicianImpl";

    /**
     * Request tag key for the decoder chosen when a view asked for the image. A request started by
     * preDownloadImage has no decoder until setImage adopts it. The receiver treats a missing
     * decoder as a failed download.
     */
    private final static int                  TAG_DECODER               = 0x20140617;

    /**
     * View tag key for what is bound to the background: a MagicianDrawable once shown, or the
     * Request while the view waits. View.setTag(int, Object) rejects keys whose top byte is below
     * 2, so every tag key here keeps a larger top byte.
     */
    private final static int                  TAG_BACKGROUND            = 0x19861103;
    /**
     * View tag key for the URL key of the background currently bound or being loaded.
     */
    protected final static int                TAG_BACKGROUND_KEY        = 0x20120718;
    /**
     * View tag key for the ImageView drawable's binding, with the same MagicianDrawable-or-Request
     * contents as the background tag.
     */
    private final static int                  TAG_DRAWABLE              = 0x19820625;
    /**
     * View tag key for the drawable's URL key. The download handler uses a match on this tag to
     * decide whether a finished image goes to the drawable or to the background.
     */
    protected final static int                TAG_DRAWABLE_KEY          = 0x19561111;
    /**
     * Request tag key for the URL's file suffix, used as the content type when the response has no
     * Content-Type header.
     */
    protected final static int                TAG_SUFFIX                = 0x20100315;
    /**
     * View tag key for the view's grouping parent: the AbsListView passed on first bind, otherwise
     * the view's Context. It is fixed at first bind.
     */
    protected final static int                TAG_PARENT                = 0x19561212;

    /**
     * Message.what codes that ImageRequestReceiver sends to ImageDownloadListener.
     */
    protected final static int                DOWNLOAD_SUCCESS          = 0x00001999;
    protected final static int                DOWNLOAD_FAILED           = 0x00002010;

    /**
     * Responses of this length or longer (1 MiB) are decoded but their raw bytes are not kept in
     * the memory cache's second level.
     */
    private final static int                  LEVEL2_MEMORY_IMAGE_MAX_SIZE = 1024 * 1024;

    /**
     * Main-looper Handler whose callback is ImageDownloadListener. ListStateListener also uses it
     * for delayed group resumes, so both run on the main thread.
     */
    private Handler                           mMainHandler;

    /**
     * Set on each resume. Only views whose context is this activity receive the decoded drawable
     * when a download finishes.
     */
    private Activity                          mForegroundActivity;

    /** 带有flaying的listview控件列表 */
    private List<String>                      mFastScrollListViews      = new ArrayList<String>();

    /** url2Key回调接口 */
    private UrlParser                         mAppUrlParser             = new DefaultUrlParser();
    /**
     * Per-activity parsers keyed by activity2String. url2Key falls back to mAppUrlParser. Entries
     * are removed when the activity is destroyed.
     */
    private Map<String, UrlParser>            mContextUrlparser         = new HashMap<String, UrlParser>();

    /** decoder接口 */
    private ImageDecoder                      mAppImageDecoder          = new DefaultImageDecoder();
    /**
     * Per-activity decoders, used after a decoder set on the view itself and before
     * mAppImageDecoder.
     */
    private Map<String, ImageDecoder>         mContextImageDecoder      = new HashMap<String, ImageDecoder>();

    /**
     * Activity string to the list views whose scroll listener was wrapped. Their request groups
     * follow the activity's resume, stop and destroy.
     */
    private Map<String, List<String>>         mListPool                 = new HashMap<String, List<String>>();
    /**
     * Activity string to every view that received a TAG_PARENT. It drives the redraws, cache
     * flushes, teardown and leak reports.
     */
    private Map<String, List<View>>           mViewPool                 = new HashMap<String, List<View>>();
    /**
     * URL key to the views waiting on an in-flight download started or adopted by setImage. The
     * entry exists from submission until the result is handled or the last waiter cancels.
     */
    private Map<String, List<View>>           mDownloadingPool          = new HashMap<String, List<View>>();
    /**
     * URL key to requests started by preDownloadImage that no view has adopted yet. setImage
     * removes an entry to reuse its running request.
     */
    private Map<String, Request>              mDownloadingRequests      = new HashMap<String, Request>();

    /**
     * Per-activity request listeners, consulted before mAppRequestListener for every progress,
     * state and error callback.
     */
    private Map<String, RequestListener>      mContextRequestListener   = new HashMap<String, RequestListener>();

    /**
     * Application-wide listener. It ignores every callback until setRequestListener replaces it
     * with one registered for the application context.
     */
    private RequestListener                   mAppRequestListener       = new RequestListener() {

                                                                            @Override
                                                                            public void onRequestStateListener(View trace,
                                                                                                               int requestState) {
                                                                                // ignore
                                                                            }

                                                                            @Override
                                                                            public void onProgressListener(View trace,
                                                                                                           int progress) {
                                                                                // ignore
                                                                            }

                                                                            @Override
                                                                            public void onRequestErrorListener(View trace,
                                                                                                               String description) {
                                                                                // ignore
                                                                            }
                                                                        };

    /**
     * Reflective handle to AbsListView's scroll listener field. It lets setStateListener read and
     * wrap a listener the app already installed. It stays null if lookup fails.
     */
    private Field                             mOnScrollListenerF;

    private Resources                         mRes;

    private ImageMemoryCache                  mMemoryCache;

    private ImageRequestReceiver              mResponseReceiver;

    private ImageCache                        mImageFileCache;

    /**
     * Registers for lifecycle callbacks, then builds the memory cache, main Handler, file cache
     * client and response receiver before any image call can use them.
     */
    protected ImageMagicianImpl(Context context) {
        // 注册Activity生命周期回调
        LifecycleMonitor lifeMonitor = (LifecycleMonitor) Doraemon.getArtifact("LIFECYCLE");
        lifeMonitor.registerActivityLifecycleCallbacks(this);

        mMemoryCache = new ImageMemoryCache(context);
        // When the memory cache reports an overflow, reportStates logs the views that still hold
        // drawables and flushes those of detached list items.
        mMemoryCache.setStateListener(new MemoryStateReporter());// 设置状态检查的接口

        // Running ImageDownloadListener on the main looper keeps the plain HashMap pools touched
        // only from the main thread.
        mMainHandler = new Handler(Looper.getMainLooper(), new ImageDownloadListener());
        mImageFileCache = new ImageCache();
        mResponseReceiver = new ImageRequestReceiver();

        mRes = context.getResources();

        try {
            // Reads a non-public AbsListView field so an existing OnScrollListener can be wrapped
            // rather than replaced.
            mOnScrollListenerF = AbsListView.class.getDeclaredField("mOnScrollListener");
            if (mOnScrollListenerF == null) {
                Field[] allField = AbsListView.class.getDeclaredFields();

                for (Field field : allField) {
                    if (field.getType().isAssignableFrom(AbsListView.OnScrollListener.class)) {
                        mOnScrollListenerF = field;
                    }
                }
            }

            // Without the field, setStateListener skips list views entirely, so their requests are
            // never paused while scrolling.
            if (mOnScrollListenerF == null) {
                Log.w(TAG,
                      "ImageMagician can not listen listview's scroll state and will loss the listview's performace feature");
            } else {
                // setAccessible is required before get() can read the non-public field.
                mOnScrollListenerF.setAccessible(true);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setImageDrawable(ImageView target, String url, AbsListView listView) {
        setImage(target, url, false, listView);
    }

    @Override
    public void setImageBackground(View target, String url, AbsListView lvParent) {
        setImage(target, url, true, lvParent);
    }

    @Override
    public void setFastScrollEnabled(AbsListView view, boolean enable) {
        // Lists are identified only by hashCode, so enabling twice stores one entry and disabling
        // removes it. Every entry is dropped whenever any activity is destroyed.
        String viewStr = listView2String(view);

        if (enable) {
            if (!mFastScrollListViews.contains(viewStr))
                mFastScrollListViews.add(viewStr);
        } else {
            mFastScrollListViews.remove(viewStr);
        }
    }

    @Override
    public void preDownloadImage(View perferViewParam, String url) {
        // Starts a low-priority download with no view attached, to warm the caches. Nothing
        // happens when the memory cache already has the bitmap or its bytes, when an earlier
        // pre-download is pending, or when setImage is already downloading the key.
        if (TextUtils.isEmpty(url)) {
            DoraemonLog.e(TAG, "preDownloadImage: url should not be null !");
            return;
        }

        // The pool maps are plain HashMaps also used by main-thread callbacks, hence the thread
        // check before touching them.
        CommonUtils.throwExceptionNotMainThread();
        String urlKey = url2Key(perferViewParam, url);
        if (TextUtils.isEmpty(urlKey)) {
            return;
        }

        // Passing false checks the byte cache as for a view that is not in a fast-scrolling list.
        if (!mMemoryCache.hasBitmap(urlKey) && !mMemoryCache.hasBitmapBytes(urlKey, false)) {

            if (mDownloadingRequests.get(urlKey) != null) {
                // 该url已经提交下载请求
                return;
            }

            // A non-null entry means setImage already has a download for this key, which will fill
            // the same caches.
            List<View> mDownloadings = mDownloadingPool.get(urlKey);
            if (mDownloadings == null) {
                Request imageRequest = (Request) Doraemon.getArtifact("REQUEST");
                // The request is stored before it starts so a later setImage for the same key
                // finds it, attaches its decoder and joins it.
                mDownloadingRequests.put(urlKey, imageRequest);

                // No TAG_DECODER is set here. Unless setImage adopts the request first, the
                // receiver reports the download as failed, though the file cache client still sees
                // the request.
                imageRequest.setCacheKey(urlKey).setTag(TAG_SUFFIX, getSuffix(url))
                            .setCacheClient(mImageFileCache).setRequestUrl(url).setPriority(Priority.LOW)
                            .setResponseReceiver(mResponseReceiver).setRequestListener(new InnerRequestListener() {

                                @Override
                                public void onProgressListener(final Request request, final int progress) {
                                    // Request callbacks are hopped onto the UI thread because
                                    // postRequestProgress and postRequestState read
                                    // mDownloadingPool.
                                    CallbackUtils.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            postRequestProgress(request, progress);
                                        }

                                    });
                                }

                                @Override
                                public void onRequestStateListener(final Request request, final int requestState) {
                                    CallbackUtils.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            postRequestState(request, requestState);
                                        }

                                    });
                                }

                            });
                imageRequest.start();
            }
        }
    }

    @Override
    public void removeImageDiskCache(View perferViewParam, String url) {
        // Removes only the disk entry from the IMAGECACHE artifact. A bitmap already in memory is
        // untouched.
        if (TextUtils.isEmpty(url)) {
            DoraemonLog.e(TAG, "removeImageDiskCache: url should not be null !");
            return;
        }

        String urlKey = url2Key(perferViewParam, url);
        if (TextUtils.isEmpty(urlKey)) {
            return;
        }

        Cache cache = (Cache) Doraemon.getArtifact("IMAGECACHE");
        cache.remove(urlKey);
    }

    @Override
    public byte[] getImageDiskCache(View perferViewParam, String url) {

        byte[] result = null;

        if (TextUtils.isEmpty(url)) {
            DoraemonLog.e(TAG, "getImageDiskCache: url should not be null !");
        } else {
            String urlKey = url2Key(perferViewParam, url);

            if (!TextUtils.isEmpty(urlKey)) {

                Cache cache = (Cache) Doraemon.getArtifact("IMAGECACHE");
                CacheEntity entity = cache.read(urlKey);

                if (entity != null) {
                    result = entity.getCacheData();
                }
            }
        }

        return result;
    }

    @Override
    public void clearMemoryCache() {
        // Delegates to the memory cache's forceGC. No views are unbound.
        mMemoryCache.forceGC();
    }

    private String url2Key(View perferViewParam, String url) {
        // Picks the parser registered for the view's activity, else the application parser. A null
        // view can only use the application parser. For example, a view in an activity with its
        // own parser gets that parser's key, while the same URL with a null view gets the
        // application parser's key. A null result is logged and makes callers abort.
        String urlKey = null;
        if (perferViewParam != null) {
            Context context = perferViewParam.getContext();

            UrlParser parser = mContextUrlparser.get(activity2String(context));

            if (parser != null) {
                urlKey = parser.url2Key(perferViewParam, url);
            } else if (mAppUrlParser != null) {
                urlKey = mAppUrlParser.url2Key(perferViewParam, url);
            }

            if (urlKey == null) {
                Log.e(TAG, "url 2 key result is null,urlparser: " + parser + " | " + mAppUrlParser);
            }
        } else {
            if (mAppUrlParser != null) {
                urlKey = mAppUrlParser.url2Key(perferViewParam, url);
            }

            if (urlKey == null) {
                Log.e(TAG, "url 2 key result is null,urlparser: " + mAppUrlParser);
            }
        }

        return urlKey;
    }

    private void setImage(final View target, final String url, boolean isBackground, AbsListView lvParent) {
        // 非法参数
        if (target == null) {
            Log.i(TAG, "setImageDrawable has null param: " + url);
            return;
        }

        if (url == null) {
            // 清空掉当前的图像
            Object binded = null;
            if (isBackground) {
                binded = target.getTag(TAG_BACKGROUND);
                target.setTag(TAG_BACKGROUND_KEY, null);
                target.setTag(TAG_BACKGROUND, null);

                if (Build.VERSION.SDK_INT >= 16) {
                    target.setBackground(null);
                } else {
                    target.setBackgroundDrawable(null);
                }
            } else {
                binded = target.getTag(TAG_DRAWABLE);
                target.setTag(TAG_DRAWABLE, null);
                target.setTag(TAG_DRAWABLE_KEY, null);
                if (target instanceof ImageView) {
                    ((ImageView) target).setImageDrawable(null);
                }
            }

            // Releases the old binding: a MagicianDrawable is recycled, a Request loses this view
            // as a waiter and is cancelled if none remain.
            cancelBinded(binded, target);
            return;
        }

        // Every path below touches the pools, so this runs only after the null-url path, which
        // does not.
        CommonUtils.throwExceptionNotMainThread();

        BitmapDrawable rawDrawable = null;
        Drawable currentDrawable = null;
        String oldUrlKey = null;
        Object oldBinded = null;

        String urlKey = url2Key(target, url);
        // A parser that yields no key leaves the view's current image and tags as they are.
        if (urlKey == null) {
            return;
        }

        if (isBackground) {
            oldBinded = target.getTag(TAG_BACKGROUND);

            oldUrlKey = (String) target.getTag(TAG_BACKGROUND_KEY);
        } else {
            oldUrlKey = (String) target.getTag(TAG_DRAWABLE_KEY);

            oldBinded = target.getTag(TAG_DRAWABLE);
        }

        // The call is a no-op only when the key is unchanged and something is still bound. For
        // example, a recycled list row given a new URL has a different key and goes on to register
        // its parent and scroll listener. A row given its same URL keeps its drawable or keeps
        // waiting.
        if (!urlKey.equals(oldUrlKey) || !(oldBinded instanceof MagicianDrawable || oldBinded instanceof Request)) {
            setStateListener(target, lvParent);
        } else {
            // 当前的图像缓存有效直接获取到
            if (oldBinded instanceof MagicianDrawable) {

                if (isBackground) {
                    currentDrawable = target.getBackground();
                } else {
                    currentDrawable = ((ImageView) target).getDrawable();
                }

                // The app may have replaced the view's drawable directly. The bound
                // MagicianDrawable is put back so the tag and the display agree again.
                if (oldBinded != currentDrawable) {
                    if (isBackground) {
                        if (Build.VERSION.SDK_INT >= 16) {
                            target.setBackground((MagicianDrawable) oldBinded);
                        } else {
                            target.setBackgroundDrawable((MagicianDrawable) oldBinded);
                        }
                    } else {
                        ((ImageView) target).setImageDrawable((MagicianDrawable) oldBinded);
                    }
                }
            }

            // When the binding is a Request, returning leaves the view in the waiting list for
            // that download.
            return;
        }

        // The key tag is written before any lookup so the download handler can tell drawable from
        // background by this key.
        if (isBackground) {
            target.setTag(TAG_BACKGROUND_KEY, urlKey);
        } else {
            target.setTag(TAG_DRAWABLE_KEY, urlKey);
        }

        // 从内存中获取缓存
        rawDrawable = mMemoryCache.hireBitmap(urlKey);

        // 内存中的缓存有效
        if (rawDrawable != null) {
            if (isBackground) {
                bindBackground(rawDrawable, target, url, urlKey);
            } else {
                bindDrawable(rawDrawable, target, url, urlKey);
            }
            return;
        }

        // 获取滑动状态
        boolean isFastScroll = false;
        // TAG_PARENT was set by setStateListener, either here on a new key or on an earlier bind.
        Object parent = target.getTag(TAG_PARENT);
        if (parent instanceof AbsListView) {
            isFastScroll = mFastScrollListViews.contains(listView2String((AbsListView) parent));

            if (Doraemon.getDebugMode()) {
                Log.i(TAG, "  listview=" + listView2String((AbsListView) parent) + "  listview isFastScroll="
                        + isFastScroll);
            }
        }

        // 二级缓存中存在图像数据，直接解码
        if (mMemoryCache.hasBitmapBytes(urlKey, isFastScroll)) {

            ImageMemoryCache.BitmapBytes bitmapBytes = mMemoryCache.getBitmapBytes(urlKey);

            // 视图上单独设置的解码器
            ImageDecoder decoder = (ImageDecoder) target.getTag(ImageDecoder.SELFDECODERTAG);
            if (decoder == null) {
                decoder = mContextImageDecoder.get(activity2String(target.getContext()));
            }

            if (decoder == null) {
                decoder = mAppImageDecoder;
            }

            OutInputStream inputStream = null;
            boolean isBinded = false;
            try {
                if (bitmapBytes != null) {
                    inputStream = OutInputStream.fromInputStream(new ByteArrayInputStream(bitmapBytes.bytes),
                                                                 bitmapBytes.bytes.length);
                    BitmapDrawable bitmapDrawable = decoder.decode(inputStream, mRes, url, bitmapBytes.fileSuffix,
                                                                   urlKey);

                    // 解码失败或已有解码结果时改为提交下载
                    if (bitmapDrawable != null && !mMemoryCache.hasBitmap(urlKey)) {
                        // 进行数据回填
                        mMemoryCache.remandBitmap(urlKey, bitmapDrawable, null);
                        // Re-reading after remandBitmap binds the view to the same object the
                        // cache hands out for this key.
                        rawDrawable = mMemoryCache.hireBitmap(urlKey);

                        if (rawDrawable != null) {
                            // 进行数据回写
                            if (isBackground) {
                                bindBackground(rawDrawable, target, url, urlKey);
                            } else {
                                bindDrawable(rawDrawable, target, url, urlKey);
                            }
                            isBinded = true;
                        }
                    }
                }
            } finally {
                // The byte stream is closed whether decoding succeeded, failed or threw.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (isBinded) {
                return;
            }
        }

        // A null list means no setImage download exists for the key, though a pre-download may.
        List<View> mDownloadings = mDownloadingPool.get(urlKey);
        Request baseRequest = null;

        // 没有下载的提交下载任务
        if (mDownloadings == null) {
            // 视图上单独设置的解码器
            ImageDecoder decoder = (ImageDecoder) target.getTag(ImageDecoder.SELFDECODERTAG);
            if (decoder == null) {
                decoder = mContextImageDecoder.get(activity2String(target.getContext()));
            }

            if (decoder == null) {
                decoder = mAppImageDecoder;
            }

            // Adopting a pending pre-download removes it from mDownloadingRequests and gives it
            // the decoder. Since it is already running, it is only added to a group and not
            // started again.
            baseRequest = mDownloadingRequests.remove(urlKey);

            if (baseRequest == null) {
                baseRequest = (Request) Doraemon.getArtifact("REQUEST");
                baseRequest.setCacheKey(urlKey).setTag(TAG_SUFFIX, getSuffix(url)).setTag(TAG_DECODER, decoder)
                           .setCacheClient(mImageFileCache).setRequestUrl(url).setPriority(Priority.LOW)
                           .setResponseReceiver(mResponseReceiver).setRequestListener(new InnerRequestListener() {

                               @Override
                               public void onProgressListener(final Request request, final int progress) {
                                   CallbackUtils.runOnUiThread(new Runnable() {

                                       @Override
                                       public void run() {
                                           postRequestProgress(request, progress);
                                       }

                                   });
                               }

                               @Override
                               public void onRequestStateListener(final Request request, final int requestState) {
                                   CallbackUtils.runOnUiThread(new Runnable() {

                                       @Override
                                       public void run() {
                                           postRequestState(request, requestState);
                                       }

                                   });
                               }

                           });

                // The group is named after the view's TAG_PARENT: the activity string for a
                // Context, the hash string for a list view. Lifecycle callbacks and scroll
                // throttling address the request through that name.
                if (parent instanceof Context) {
                    baseRequest.addReqest2Group(activity2String((Context) parent));
                } else {
                    baseRequest.addReqest2Group(listView2String((AbsListView) parent));
                }

                baseRequest.start();
            } else {
                baseRequest.setTag(TAG_DECODER, decoder);

                if (parent instanceof Context) {
                    baseRequest.addReqest2Group(activity2String((Context) parent));
                } else {
                    baseRequest.addReqest2Group(listView2String((AbsListView) parent));
                }
            }

            // A new list in the pool marks the key as downloading. The target is added to it at
            // the end of the method.
            mDownloadings = new ArrayList<View>();
            mDownloadingPool.put(urlKey, mDownloadings);
        } else {
            // 正在下载的继续等待
            Object bgBinded = mDownloadings.get(0).getTag(TAG_BACKGROUND);
            baseRequest = bgBinded instanceof Request ? (Request) bgBinded : null;
            if (baseRequest == null || !urlKey.equals(baseRequest.getCacheKey())) {
                baseRequest = (Request) mDownloadings.get(0).getTag(TAG_DRAWABLE);
            }

            if (parent instanceof Context) {
                baseRequest.addReqest2Group(activity2String((Context) parent));
            } else {
                baseRequest.addReqest2Group(listView2String((AbsListView) parent));
            }
        }

        // The previous binding is released before the request takes its place. If it was another
        // key's download whose last waiter was this view, that download is cancelled.
        if (isBackground) {
            Object binded = target.getTag(TAG_BACKGROUND);
            cancelBinded(binded, target);
            target.setTag(TAG_BACKGROUND, baseRequest);
        } else {
            Object binded = target.getTag(TAG_DRAWABLE);
            cancelBinded(binded, target);
            target.setTag(TAG_DRAWABLE, baseRequest);
        }

        // A view already waiting is not added twice, so it gets one callback per event.
        if (!mDownloadings.contains(target)) {
            mDownloadings.add(target);
        }
    }

    private void postRequestProgress(Request request, int progress) {
        // Sends one download's progress to each waiting view, through its activity's listener or
        // the application one.
        String urlKey = request.getCacheKey();
        List<View> mDownloadings = mDownloadingPool.get(urlKey);

        if (mDownloadings != null) {
            for (View v : mDownloadings) {
                RequestListener listener = mContextRequestListener.get(activity2String(v.getContext()));
                if (listener != null) {
                    listener.onProgressListener(v, progress);
                } else {
                    mAppRequestListener.onProgressListener(v, progress);
                }
            }
        }
    }

    private void postRequestState(Request request, int requestState) {
        // Same fan-out as postRequestProgress, for request state changes.
        String urlKey = request.getCacheKey();
        List<View> mDownloadings = mDownloadingPool.get(urlKey);

        if (mDownloadings != null) {
            for (View v : mDownloadings) {
                RequestListener listener = mContextRequestListener.get(activity2String(v.getContext()));
                if (listener != null) {
                    listener.onRequestStateListener(v, requestState);
                } else {
                    mAppRequestListener.onRequestStateListener(v, requestState);
                }
            }
        }
    }

    private void cancelBinded(final Object binded, final View target) {
        // Null is ignored. For a Request, only the last waiter leaving cancels the download. For
        // example, two views wait on a key and one is rebound: one waiter remains and the download
        // continues. When the second leaves, the pool entry is dropped and cancel(false) is
        // called.
        if (binded != null) {
            // 绑定了请求
            if (binded instanceof MagicianDrawable) {
                ((MagicianDrawable) binded).recycle();
            } else if (binded instanceof Request) {
                List<View> views = mDownloadingPool.get(((Request) binded).getCacheKey());

                if (views != null) {
                    views.remove(target);
                    if (views.size() == 0) {
                        mDownloadingPool.remove(((Request) binded).getCacheKey());
                        ((Request) binded).cancel(false);
                    }
                }
            }
        }
    }

    /**
     * 设置解码工具
     * 
     * @param context
     * @param decoder
     */
    @Override
    public void setDecoder(Context context, ImageDecoder decoder) {
        // A context equal to its own application context replaces the application-wide decoder.
        // Any other context registers a decoder under its activity2String key, dropped when that
        // activity is destroyed. A null context or decoder is ignored.
        if (context != null && decoder != null) {
            CommonUtils.throwExceptionNotMainThread();

            if (context.getApplicationContext() == context) {
                mAppImageDecoder = decoder;
            } else {
                mContextImageDecoder.put(activity2String(context), decoder);
            }
        }
    }

    /**
     * 设置请求监听器
     * 
     * @param context
     * @param listener
     */
    @Override
    public void setRequestListener(Context context, RequestListener listener) {
        // Same scoping as setDecoder: the application context sets the fallback listener, any
        // other context one that its views use.
        if (context != null && listener != null) {
            CommonUtils.throwExceptionNotMainThread();

            if (context.getApplicationContext() == context) {
                mAppRequestListener = listener;
            } else {
                mContextRequestListener.put(activity2String(context), listener);
            }
        }
    }

    /**
     * 设置url解析器
     * 
     * @param context
     * @param parser
     */
    @Override
    public void setUrlParser(Context context, UrlParser parser) {
        // Same scoping as setDecoder, for the parser that url2Key consults.
        if (context != null && parser != null) {
            CommonUtils.throwExceptionNotMainThread();

            if (context.getApplicationContext() == context) {
                mAppUrlParser = parser;
            } else {
                mContextUrlparser.put(activity2String(context), parser);
            }
        }
    }

    private void setStateListener(View target, AbsListView lvParent) {
        // The parent is recorded only on a view's first bind, preferring lvParent over the view's
        // Context, and the view joins mViewPool for its activity. Later calls keep the stored
        // parent even if a different lvParent is passed.
        Context context = target.getContext();

        Object parent = target.getTag(TAG_PARENT);

        if (parent == null) {
            parent = lvParent;
            if (parent == null) {
                parent = context;
            }
            target.setTag(TAG_PARENT, parent);

            String activityString = activity2String(context);

            List<View> views = mViewPool.get(activityString);
            if (views == null) {
                views = new ArrayList<View>();
                mViewPool.put(activityString, views);
            }

            views.add(target);
        }

        // A list view gets a ListStateListener wrapping whatever listener it has, unless it
        // already has one. The instanceof check prevents wrapping twice. The list is then recorded
        // under the activity for lifecycle handling.
        if (parent instanceof AbsListView && mOnScrollListenerF != null) {
            // 检测当前的listview是否已经被监听
            AbsListView.OnScrollListener listener = null;
            try {
                listener = (AbsListView.OnScrollListener) mOnScrollListenerF.get(parent);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            if (listener == null || !(listener instanceof ListStateListener)) {
                ((AbsListView) parent).setOnScrollListener(new ListStateListener(listener));

                String contextString = activity2String(context);
                List<String> listViews = mListPool.get(contextString);
                if (listViews == null) {
                    listViews = new ArrayList<String>();
                    mListPool.put(contextString, listViews);
                }
                String listString = listView2String((AbsListView) parent);
                if (!listViews.contains(listString)) {
                    listViews.add(listString);
                }
            }
        }
    }

    private String activity2String(Context activity) {
        // Class name plus hashCode, e.g. a MainActivity instance with hashCode 12345 gives its
        // class name followed by 12345. Any Context works, but only activities' strings match the
        // lifecycle callbacks.
        return activity.getClass().getName() + activity.hashCode();
    }

    private String listView2String(AbsListView listView) {
        // Only hashCode is used, so two list views with equal hash codes would share one request
        // group and one fast-scroll flag.
        return String.valueOf(listView.hashCode());
    }

    protected Drawable getDrawableInMem(String key) {
        // Same first-level lookup that setImage uses, exposed to other classes in the package.
        return mMemoryCache.hireBitmap(key);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // Recorded so that downloads finishing for other activities' views are not bound with an
        // image.
        mForegroundActivity = activity;

        String activityString = activity2String(activity);

        // 重绘硬件加速的视图
        List<View> views = mViewPool.get(activityString);

        if (views != null) {
            for (View v : views) {
                // Hardware-accelerated views are redrawn on return, since their drawables may have
                // been flushed when the activity stopped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && v.isHardwareAccelerated()) {
                    v.invalidate();
                }
            }
        }

        // 恢复列表的请求组
        List<String> listViews = mListPool.get(activityString);
        if (listViews != null) {
            Request imageRequest = null;

            // A new REQUEST artifact serves only to name each list's group for the group-wide
            // resume call. The activity's own group is resumed after the lists.
            for (String livtview : listViews) {
                imageRequest = (Request) Doraemon.getArtifact("REQUEST");
                imageRequest.addReqest2Group(livtview);
                imageRequest.resumeGroupRequest();
            }
        }

        Request imageRequest = (Request) Doraemon.getArtifact("REQUEST");
        imageRequest.addReqest2Group(activityString);
        imageRequest.resumeGroupRequest();
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        // Flushes every MagicianDrawable shown by the activity's views to the cache, then pauses
        // the list groups and the activity group. onActivityResumed reverses the pause.
        String activityString = activity2String(activity);

        List<View> views = mViewPool.get(activityString);
        if (views != null) {
            for (View v : views) {
                Drawable drawable = v.getBackground();
                if (drawable != null && drawable instanceof MagicianDrawable) {
                    ((MagicianDrawable) drawable).flushImg2Cache();
                }

                if (v instanceof ImageView) {
                    drawable = ((ImageView) v).getDrawable();

                    if (drawable != null && drawable instanceof MagicianDrawable) {
                        ((MagicianDrawable) drawable).flushImg2Cache();
                    }
                }
            }
        }

        // 暂停列表的请求组
        List<String> listViews = mListPool.get(activityString);
        if (listViews != null) {
            Request imageRequest = null;

            for (String livtview : listViews) {
                imageRequest = (Request) Doraemon.getArtifact("REQUEST");
                imageRequest.addReqest2Group(livtview);
                imageRequest.pauseGroupRequset();
            }
        }

        Request imageRequest = (Request) Doraemon.getArtifact("REQUEST");
        imageRequest.addReqest2Group(activityString);
        imageRequest.pauseGroupRequset();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // Per-activity parser, decoder and listener are dropped first, so later lookups for this
        // activity fall back to the application ones.
        String activityString = activity2String(activity);

        mContextUrlparser.remove(activityString);
        mContextImageDecoder.remove(activityString);
        mContextRequestListener.remove(activityString);

        // 解除对下载图片的引用并取消下载
        List<View> views = mViewPool.get(activityString);
        if (views != null) {
            // Each view releases both bindings, clears its images and loses all four key and
            // binding tags. TAG_PARENT stays, so a later bind keeps the old parent.
            for (View v : views) {
                // 取消背景
                Object binded = v.getTag(TAG_BACKGROUND);
                cancelBinded(binded, v);

                if (Build.VERSION.SDK_INT >= 16) {
                    v.setBackground(null);
                } else {
                    v.setBackgroundDrawable(null);
                }

                if (v instanceof ImageView) {
                    binded = v.getTag(TAG_DRAWABLE);
                    cancelBinded(binded, v);
                    ((ImageView) v).setImageDrawable(null);
                }

                v.setTag(TAG_BACKGROUND, null);
                v.setTag(TAG_DRAWABLE, null);
                v.setTag(TAG_DRAWABLE_KEY, null);
                v.setTag(TAG_BACKGROUND_KEY, null);
            }
        }

        // 取消组的任务
        List<String> lists = mListPool.get(activityString);
        if (lists != null) {
            // Group cancellation with true covers the list groups, then the activity group,
            // catching requests that single views never cancelled.
            for (String listName : lists) {
                Request request = (Request) Doraemon.getArtifact("REQUEST");
                request.addReqest2Group(listName);
                request.cancelGroupRequest(true);
            }
        }

        Request request = (Request) Doraemon.getArtifact("REQUEST");
        request.addReqest2Group(activityString);
        request.cancelGroupRequest(true);

        mListPool.remove(activityString);
        mViewPool.remove(activityString);

        // This clears fast-scroll flags for every list view, not only the destroyed activity's.
        mFastScrollListViews.clear();
    }

    protected void releaseDrawable(String key, BitmapDrawable drawable) {
        // Hands a drawable back to the memory cache with no raw bytes.
        mMemoryCache.remandBitmap(key, drawable, null);
    }

    /**
     * Carries one download's outcome from the response callback to the main-thread handler. On
     * failure only the key, URL and error text are set.
     */
    class DownloadResult {
        public BitmapDrawable                mBitmapDrawable;

        public ImageMemoryCache.BitmapBytes  mBitmapBytes;

        public String                        mUrlKey;

        public String                        mImageUrl;

        public String                        mErrorDescription;
    }

    /**
     * Bridges the memory cache's overflow callback to reportStates. The memory figures are not
     * used.
     */
    class MemoryStateReporter implements ImageMemoryStateListener {

        @Override
        public void onMemoryOverflow(long maxMemory, long usedMemory) {
            reportStates();
        }

    }

    class ImageRequestReceiver implements ResponseReceiver {

        @Override
        public void onRequestFinsh(Request request, Response response) {
            String urlKey = request.getCacheKey();

            Message msg = Message.obtain();
            BitmapDrawable bitmapDrawable = null;

            boolean result = false;

            DownloadResult downloadResult = new DownloadResult();

            // Success needs both the response's own flag and an HTTP 200 status. Anything else, or
            // a missing decoder or body, becomes DOWNLOAD_FAILED.
            if (response.isSuccess() && response.getStatusCode() == 200) {
                ImageDecoder decoder = (ImageDecoder) request.getTag(TAG_DECODER);

                byte[] cacheBytes = null;
                ImageMemoryCache.BitmapBytes bitmapBytes = null;

                if (decoder != null) {
                    String contentType = response.getResponseHeader("Content-Type");
                    // With no Content-Type header, the URL suffix stored on the request is passed
                    // as the type.
                    if (TextUtils.isEmpty(contentType)) {
                        contentType = (String) request.getTag(TAG_SUFFIX);
                    }

                    if (response.getResponseBody() != null) {

                        RequestInputStream iStream = null;

                        try {
                            iStream = response.getResponseBody();

                            // 只缓存1024k以下的数据
                            if (iStream.length() < LEVEL2_MEMORY_IMAGE_MAX_SIZE) {
                                cacheBytes = iStream.toBytes();
                            }

                            bitmapDrawable = decoder.decode(iStream, mRes, request.getRequestUrl(), contentType,
                                                            request.getCacheKey());

                            String requestUrl = request.getRequestUrl();
                            // Text after the last dot. If the URL has no dot, lastIndexOf gives
                            // -1, so the whole URL is taken. For example, a URL ending in b.png
                            // gives "png".
                            String fileSuffix = request.getRequestUrl().substring(requestUrl.lastIndexOf('.') + 1,
                                                                                  requestUrl.length());

                            // Second-level bytes are stored only when decoding succeeded and the
                            // bytes were kept. piexls is width times height, e.g. 200 by 100 gives
                            // 20000.
                            if (bitmapDrawable != null && cacheBytes != null) {
                                bitmapBytes = new ImageMemoryCache.BitmapBytes();

                                bitmapBytes.key = urlKey;
                                bitmapBytes.fileSuffix = fileSuffix;
                                bitmapBytes.bytes = cacheBytes;

                                int width = bitmapDrawable.getBitmap().getWidth();
                                int height = bitmapDrawable.getBitmap().getHeight();

                                bitmapBytes.piexls = width * height;
                            }
                        } finally {
                            try {
                                iStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                if (bitmapDrawable != null) {
                    downloadResult.mBitmapDrawable = bitmapDrawable;
                    downloadResult.mBitmapBytes = bitmapBytes;

                    result = true;
                }
            }

            // Result fields are reset explicitly so a failure never carries a partial drawable or
            // bytes.
            if (result) {
                msg.what = DOWNLOAD_SUCCESS;
                downloadResult.mErrorDescription = null;
            } else {
                msg.what = DOWNLOAD_FAILED;
                downloadResult.mBitmapDrawable = null;
                downloadResult.mBitmapBytes = null;
                downloadResult.mErrorDescription = response.getErrorDescription();
            }

            downloadResult.mImageUrl = request.getRequestUrl();
            downloadResult.mUrlKey = urlKey;

            msg.obj = downloadResult;

            // Delivery to the main thread keeps all pool changes there.
            mMainHandler.sendMessage(msg);
        }

    }

    class ImageDownloadListener implements Handler.Callback {

        @SuppressLint("NewApi")
        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the main thread for each finished download and settles it for all of its
            // waiters.
            DownloadResult result = (DownloadResult) msg.obj;

            // Waiters are captured before the pool entry is removed below.
            List<View> views = mDownloadingPool.get(result.mUrlKey);
            // 缓存结果
            if (result.mBitmapDrawable != null && !mMemoryCache.hasBitmap(result.mUrlKey)) {
                mMemoryCache.remandBitmap(result.mUrlKey, result.mBitmapDrawable, result.mBitmapBytes);
            }

            // Both maps are cleared so the next request for this key, successful or not, starts a
            // fresh download.
            mDownloadingPool.remove(result.mUrlKey);
            mDownloadingRequests.remove(result.mUrlKey);

            // A null list means every waiter unbound or rebound before completion, so nothing is
            // shown.
            if (views == null) {
                // 防止内存泄露以及取消的view的显示
            } else {
                if (msg.what == DOWNLOAD_SUCCESS && result.mBitmapDrawable != null) {
                    for (View v : views) {
                        BitmapDrawable drawable = null;

                        // Views of a background activity get null here, so their bind receives no
                        // image.
                        if (v.getContext() == mForegroundActivity) {
                            drawable = mMemoryCache.hireBitmap(result.mUrlKey);
                        }

                        // A view whose drawable key matches gets the image as its drawable. Any
                        // other waiter is treated as a background binding.
                        if (result.mUrlKey.equals(v.getTag(TAG_DRAWABLE_KEY))) {
                            bindDrawable(drawable, v, result.mImageUrl, result.mUrlKey);
                        } else {
                            bindBackground(drawable, v, result.mImageUrl, result.mUrlKey);
                        }

                        RequestListener listener = mContextRequestListener.get(activity2String(v.getContext()));
                        if (listener != null) {
                            // State 3 is sent to each waiter after its image is bound.
                            listener.onRequestStateListener(v, 3);
                        } else {
                            mAppRequestListener.onRequestStateListener(v, 3);
                        }
                    }
                } else {
                    // Clearing the key and binding tags lets a later setImage with the same URL
                    // pass the unchanged-key check and retry.
                    for (View v : views) {
                        if (result.mUrlKey.equals(v.getTag(TAG_DRAWABLE_KEY))) {
                            v.setTag(TAG_DRAWABLE_KEY, null);
                            v.setTag(TAG_DRAWABLE, null);
                        } else {
                            v.setTag(TAG_BACKGROUND_KEY, null);
                            v.setTag(TAG_BACKGROUND, null);
                        }

                        RequestListener listener = mContextRequestListener.get(activity2String(v.getContext()));
                        if (listener != null) {
                            listener.onRequestErrorListener(v, result.mErrorDescription);
                        } else {
                            mAppRequestListener.onRequestErrorListener(v, result.mErrorDescription);
                        }
                    }
                }
            }

            // 清空无用引用
            result.mBitmapDrawable = null;

            // Returning false lets Handler.handleMessage run as well, which does nothing on this
            // plain Handler.
            return false;
        }
    }

    /**
     * Wraps the app's scroll listener, forwarding every event, and pauses the list's request group
     * while it scrolls.
     */
    class ListStateListener implements AbsListView.OnScrollListener {

        private AbsListView.OnScrollListener mAppliationListener;
        private long                         mTimestamp = 0;
        private String                       name       = null;

        public ListStateListener(AbsListView.OnScrollListener listener) {
            mAppliationListener = listener;
        }

        /**
         * Resumes the group of the most recently scrolled list. It is posted 100 ms after a pause
         * and re-posted on each new pause.
         */
        private Runnable runnable = new Runnable() {

            @Override
            public void run() {
                Request imageRequest = (Request) Doraemon.getArtifact("REQUEST");
                imageRequest.addReqest2Group(name);
                imageRequest.resumeGroupRequest();
            }

        };

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mAppliationListener != null) {
                mAppliationListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            // Pauses run at most once per 50 ms of scroll events. For example, events at 0, 20 and
            // 60 ms pause at 0 and 60 ms, and the resume lands at 160 ms if scrolling stops.
            long time = System.currentTimeMillis();
            if (time - mTimestamp > 50) {
                name = listView2String(view);

                //暂停
                Request imageRequest = (Request) Doraemon.getArtifact("REQUEST");
                imageRequest.addReqest2Group(name);
                imageRequest.pauseGroupRequset();

                // 缓慢恢复
                mMainHandler.removeCallbacks(runnable);
                mMainHandler.postDelayed(runnable, 100);

                mTimestamp = time;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Scroll state changes are only forwarded. Resuming depends on the delayed runnable.
            if (mAppliationListener != null) {
                mAppliationListener.onScrollStateChanged(view, scrollState);
            }
        }
    }

    private String getSuffix(String url) {
        // Returns the text after the last dot, or null when there is none. A dot earlier in the
        // URL counts too, e.g. a host with a dot and a path without one gives the host's tail plus
        // the path.
        int suffixIndex = url.lastIndexOf('.');

        String suffix = null;
        if (suffixIndex != -1) {
            suffix = url.substring(suffixIndex + 1, url.length());
        }

        return suffix;
    }

    private boolean isAncestor(View subView, View parentView) {
        // Walks up the view tree, casting each parent to View, and reports whether parentView is
        // among the ancestors.
        View parent = (View) subView.getParent();

        while (parent != null) {
            if (parent == parentView) {
                return true;
            }

            parent = (View) parent.getParent();
        }

        return false;
    }

    protected void reportStates() {
        // For each activity, a list item that has left its list or is GONE counts as discarded.
        // Every unrecycled drawable or background is logged, and only discarded items' images are
        // flushed. forceGC runs once per activity entry.
        Set<Map.Entry<String, List<View>>> entreySet = mViewPool.entrySet();

        List<String> leakMemoryLogs = new ArrayList<String>();

        for (Map.Entry<String, List<View>> entry : entreySet) {
            List<View> views = entry.getValue();

            for (View view : views) {
                boolean isClear = false;
                Object parent = view.getTag(TAG_PARENT);
                /**
                 * 属于listview的view如果已经不在listview中或者已经GONE，
                 * 其图像视为废弃图像，需要进行释放
                 */
                if (parent != null && parent instanceof AbsListView) {
                    // A list item still attached but GONE is treated as discarded too.
                    if (isAncestor(view, (View) parent)) {
                        if (view.getVisibility() == View.GONE) {
                            isClear = true;
                        }
                    } else {
                        isClear = true;
                    }
                }

                Object md = view.getTag(TAG_DRAWABLE);

                if (md instanceof MagicianDrawable) {
                    if (!((MagicianDrawable) md).isRecycled()) {
                        leakMemoryLogs.add("leak drawable, memory size: " + ((MagicianDrawable) md).getByteCount()
                                + " url: " + ((MagicianDrawable) md).getBindedUrl() + " view: " + view.hashCode());
                        if (isClear) {
                            ((MagicianDrawable) md).flushImg2Cache();
                        }
                    }
                }

                md = view.getTag(TAG_BACKGROUND);

                if (md instanceof MagicianDrawable) {
                    if (!((MagicianDrawable) md).isRecycled()) {
                        leakMemoryLogs.add("leak background, memory size: " + ((MagicianDrawable) md).getByteCount()
                                + " url: " + ((MagicianDrawable) md).getBindedUrl() + " view: " + view.hashCode());

                        if (isClear) {
                            ((MagicianDrawable) md).flushImg2Cache();
                        }
                    }
                }
            }

            // The log buffer is cleared after each activity so its lines are printed under that
            // activity's heading only.
            if (leakMemoryLogs.size() > 0) {
                Log.w("image_memory_state", "Activity :" + entry.getKey());

                for (String log : leakMemoryLogs) {
                    Log.w("image_memory_state", log);
                }

                leakMemoryLogs.clear();
            }

            mMemoryCache.forceGC();
        }
    }

    private void bindDrawable(Drawable rawDrawable, View v, String url, String urlKey) {
        // The view's current non-Magician drawable is handed to obtain as the previous image. A
        // previous MagicianDrawable is not passed on.
        Drawable currentDrawable = ((ImageView) v).getDrawable();

        if (currentDrawable instanceof MagicianDrawable) {
            currentDrawable = null;
        }

        Drawable drawable = MagicianDrawable.obtain(rawDrawable, url, ImageMagicianImpl.this, currentDrawable, v,
                                                    urlKey);

        Object binded = v.getTag(TAG_DRAWABLE);
        // The old binding is released after the new drawable is obtained. A waiting Request loses
        // this view as a waiter, and an old MagicianDrawable is recycled.
        cancelBinded(binded, v);

        v.setTag(TAG_DRAWABLE, drawable);
        ((ImageView) v).setImageDrawable(drawable);
    }

    private void bindBackground(Drawable rawDrawable, View v, String url, String urlKey) {
        // Same steps as bindDrawable, applied to the view's background, with the API 16 split for
        // setBackground.
        Drawable currentDrawable = v.getBackground();

        if (currentDrawable instanceof MagicianDrawable) {
            currentDrawable = null;
        }

        Drawable drawable = MagicianDrawable.obtain(rawDrawable, url, ImageMagicianImpl.this, currentDrawable, v,
                                                    urlKey);

        Object binded = v.getTag(TAG_BACKGROUND);
        cancelBinded(binded, v);

        if (Build.VERSION.SDK_INT >= 16) {
            v.setBackground(drawable);
        } else {
            v.setBackgroundDrawable(drawable);
        }

        v.setTag(TAG_BACKGROUND, drawable);
    }

    @Override
    public void fillImage2Cache(Bitmap bitmap, final byte[] image, final String key, final String suffix) {
        // Inserts an image produced outside the download path. The bitmap goes into memory with
        // its bytes only if the key is absent. No pixel count is set on these bytes.
        if (bitmap != null) {
            if (!mMemoryCache.hasBitmap(key)) {
                ImageMemoryCache.BitmapBytes bitmapBytes = new ImageMemoryCache.BitmapBytes();

                bitmapBytes.key = key;
                bitmapBytes.fileSuffix = suffix;
                bitmapBytes.bytes = image;

                mMemoryCache.remandBitmap(key, new BitmapDrawable(mRes, bitmap), bitmapBytes);
            }
        }

        // 判定当前是否需要写入到文件系统
        if (image.length < 100 * 1024) {
            com.alibaba.doraemon.threadpool.Thread writeHandler = (com.alibaba.doraemon.threadpool.Thread) Doraemon.getArtifact("THREAD");
            writeHandler.start(new Runnable() {

                @Override
                public void run() {
                    Cache imageCache = (Cache) Doraemon.getArtifact("IMAGECACHE");
                    // The suffix's bytes are stored alongside the image in the disk entry.
                    imageCache.write(key, image, suffix.getBytes());
                }

            });
        }
    }
}
