/*
 * Rewrites JPEG URLs on one configured image host so they request a resized, recompressed,
 * sharpened or WebP variant. get checks the scheme, host and ".jpg" ending. It then asks
 * getValidTFSWidthAndHeight whether the requested size is configured, or for fixed_zoom which
 * configured size fits best via calcuateAdapterSize. Finally it appends an "_" suffix built from
 * the result. host and configMap are static and shared by all calls, so setHost changes which URLs
 * later calls rewrite.
 */
package com.alibaba.doraemon.impl.image;

import android.util.Log;

import java.util.Collection;
import java.util.Iterator;

/**
 * 图片正向解析。
 */
public class TFSImageUrlStrategy {

    private static final String SELROVEL_IMAGE_HOST = "img01.example";

    private static final String TAG_HTTP = "http:";
    private static final String TAG_HTTPS = "https:";

    private static final String TAG_QUALITY = "q";

    private static final String CHAR_LINE = "_";
    private static final String LOWER_X = "x";

    /**
     * Compared with the third "/"-separated segment of a URL, so it must match the authority
     * exactly, including any port.
     */
    private static String host = SELROVEL_IMAGE_HOST;
    private static String TAG = "TFSImageUrlStrategy";
    private static String JPG_EXTENSION = ".jpg";
    private static String WEBP_EXTENSION = ".webp";
    private static String CHAR_DOT = ".";

    /**
     * Keyed by TFSImageRect.toString text, e.g. "120,90" or "120,90,xz"; both lookups below go
     * through it.
     */
    private static TFSImageConfigMap configMap = new TFSImageConfigMap();

    public static void setHost(String imageHost) {
        host = new String(imageHost);
    }

    /**
     * 获取合适图片地址。
     */
    public static String get(String imageUrl, long quality, long exceptWidth, long exceptHeight, boolean bWebp,
                             boolean bSharpen, TFSScaleType scaleType) {
        if (null == imageUrl) {
            return null;
        }

        String[] segment = imageUrl.split("/");
        if (segment.length >= 3) {
            if ((segment[0].equals(TAG_HTTP) || segment[0].equals(TAG_HTTPS)) && segment[2].equals(host)) {
                String filename = segment[segment.length - 1];

                // The suffix keeps its dot, and only an exact, case-sensitive ".jpg" is rewritten;
                // any other URL is returned unchanged.
                int index = filename.lastIndexOf(CHAR_DOT);
                if (index >= 0) {
                    String suffix = filename.substring(index);
                    if (suffix.equals(JPG_EXTENSION)) {
                        if (bWebp) {
                            suffix = WEBP_EXTENSION;
                        }

                        Boolean bResize = false;
                        // Null here means no size part is added: the request was 0x0, or it is not
                        // configured and not fixed_zoom.
                        TFSImageRect newImageRect = getValidTFSWidthAndHeight(exceptWidth, exceptHeight, scaleType,
                                                                              false);
                        if (null != newImageRect) {
                            exceptHeight = newImageRect.getHeight();
                            exceptWidth = newImageRect.getWidth();
                            scaleType = newImageRect.getScaleType();
                            bResize = true;
                        }

                        StringBuilder newImageUrl = new StringBuilder(imageUrl);
                        // With nothing to add, the builder still equals imageUrl, so the URL comes
                        // back unchanged.
                        if (bResize || bWebp || quality != 0) {
                            newImageUrl.append(CHAR_LINE);
                            if (bResize) {
                                // 120x90 with crop_zoom appends "120x90xz"; zoom adds no letters.
                                newImageUrl.append(exceptWidth).append(LOWER_X).append(exceptHeight).append(scaleType.toString());
                            }

                            if (quality != 0) {
                                newImageUrl.append(TAG_QUALITY).append(quality);
                            }

                            if (bSharpen && !bWebp) {
                                newImageUrl.append("s150");
                            }

                            // Traces: no WebP, q75 and sharpen gives "a.jpg_q75s150.jpg". WebP
                            // alone gives "a.jpg_.webp". A configured 120x90 zoom with q75 and
                            // WebP gives "a.jpg_120x90q75.jpg_.webp".
                            if (bWebp && (bResize || quality != 0)) {
                                suffix = JPG_EXTENSION + "_" + suffix;
                            }
                            newImageUrl.append(suffix);
                        }

                        Log.v(TAG, "get(), [NEW]=" + newImageUrl + "\n[OLD]=" + imageUrl);
                        imageUrl = newImageUrl.toString();
                    }
                }
            }
        }
        return imageUrl;
    }

    /**
     * Chooses the configured size closest to a fixed_zoom request, skipping crop_zoom entries.
     * Each remaining rect is scored by max(width/rectWidth, height/rectHeight). A score of at most
     * 1 means the rect covers the request in both dimensions. Any covering rect beats any
     * non-covering one; among covering rects the highest score, the tightest fit, wins. Among
     * non-covering rects the lowest score wins. Example: for a request of 100x100 with configs
     * 80x60 and 160x120, the scores are 1.667 and 0.833, so 160x120 is returned. An empty
     * configuration gives null.
     */
    private static TFSImageRect calcuateAdapterSize(long width, long height) {
        TFSImageRect resultRect = null;
        Collection<TFSImageRect> rectSet = configMap.getValues();
        // Acts as "nothing chosen yet"; a non-covering score at or above it is never picked.
        double optimalSc = 10000.0f;
        // Slots: widest rect no wider than requested, narrowest wider one, tallest no taller,
        // shortest taller one.
        TFSImageRect optimalRects[] = new TFSImageRect[4];
        Iterator<TFSImageRect> iterator = rectSet.iterator();
        while (iterator.hasNext()) {
            TFSImageRect rect = iterator.next();
            if (rect.getScaleType() == TFSScaleType.crop_zoom) {
                continue;
            }
            long rectWidth = rect.getWidth();
            long rectHeight = rect.getHeight();
            // A rect that matches one side exactly and covers the other is returned at once,
            // taking the first such rect the iterator yields.
            if ((rectWidth == width && rectHeight >= height) || (rectWidth >= width && rectHeight == height)) {
                return rect;
            }
            // calculate size with width
            if (rectWidth <= width) {
                if (optimalRects[0] == null) {
                    optimalRects[0] = rect;
                } else {
                    // Ties on the compared side are broken by the larger other side, here and in
                    // the three slots below.
                    if (rectWidth > optimalRects[0].getWidth()) {
                        optimalRects[0] = rect;
                    } else {
                        if (rectWidth == optimalRects[0].getWidth() && rectHeight > optimalRects[0].getHeight()) {
                            optimalRects[0] = rect;
                        }
                    }
                }
            } else {
                if (optimalRects[1] == null) {
                    optimalRects[1] = rect;
                } else {
                    if (rectWidth < optimalRects[1].getWidth()) {
                        optimalRects[1] = rect;
                    } else {
                        if (rectWidth == optimalRects[1].getWidth() && rectHeight > optimalRects[1].getHeight()) {
                            optimalRects[1] = rect;
                        }
                    }
                }
            }

            // calculate size with height
            if (rectHeight <= height) {
                if (optimalRects[2] == null) {
                    optimalRects[2] = rect;
                } else {
                    if (rectHeight > optimalRects[2].getHeight()) {
                        optimalRects[2] = rect;
                    } else {
                        if (rectHeight == optimalRects[2].getHeight() && rectWidth > optimalRects[2].getWidth()) {
                            optimalRects[2] = rect;
                        }
                    }
                }
            } else {
                if (optimalRects[3] == null) {
                    optimalRects[3] = rect;
                } else {
                    if (rectHeight < optimalRects[3].getHeight()) {
                        optimalRects[3] = rect;
                    } else {
                        if (rectHeight == optimalRects[3].getHeight() && rectWidth > optimalRects[3].getWidth()) {
                            optimalRects[3] = rect;
                        }
                    }
                }
            }
        }

        for (TFSImageRect rect : optimalRects) {
            if (rect == null) {
                continue;
            }
            double widthSc = (double) width / rect.getWidth();
            double heightSc = (double) height / rect.getHeight();
            double tmpSc;
            if (widthSc >= heightSc) {
                tmpSc = widthSc;
            } else {
                tmpSc = heightSc;
            }
            if (tmpSc > 1) {
                if (tmpSc < optimalSc) {
                    optimalSc = tmpSc;
                    resultRect = rect;
                }
            } else {
                // Once a covering rect is held, optimalSc is at most 1, so the branch above can no
                // longer replace it.
                if (optimalSc > 1 || tmpSc > optimalSc) {
                    optimalSc = tmpSc;
                    resultRect = rect;
                }
            }
        }
        return resultRect;
    }

    /**
     * Returns the requested size unchanged when its key is configured. Otherwise it returns null,
     * except for fixed_zoom, which gets the best-fitting configured rect and that rect's own scale
     * type. A request of exactly 0x0 returns null, but one zero side such as "0,90" is still
     * looked up.
     */
    private static TFSImageRect getValidTFSWidthAndHeight(long width, long height, TFSScaleType scaleType, Boolean force) {
        TFSImageRect rect = null;
        if (width == 0 && height == 0) {
            return rect;
        }
        rect = new TFSImageRect(width, height, scaleType);
        // zoom, fixed_zoom and crop_only sizes share the same key, e.g. "120,90", because their
        // type text is empty.
        String key = rect.toString();
        if (!configMap.containsKey(key)) {
            rect = null;
            if (force) ;
            if (scaleType.ordinal() == TFSScaleType.fixed_zoom.ordinal()) {
                rect = calcuateAdapterSize(width, height);
            }
        }
        return rect;
    }
}
