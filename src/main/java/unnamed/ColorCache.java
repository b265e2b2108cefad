/*
 * Computes a half-transparent dominant colour for a bitmap on a background pool and caches it by
 * tag. A process-wide instance comes from getInstance. loadColor either answers at once from the
 * map or, if the tag is not already being computed, queues one Palette job. That job stores the
 * colour, calls the callback on the pool thread and then clears the pending mark. getColor reads
 * the same map without starting any work.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;

import com.sytefen.view.ReplyAudioPlayView;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ColorCache {
    /**
     * Maps tag to colour. It is a ConcurrentHashMap because pool threads write while callers read.
     */
    private Map<String, Integer> colorCache;
    private LinkedBlockingQueue<Runnable> taskQueue;
    private ThreadPoolExecutor executor;
    private static ColorCache instance;
    /**
     * Holds tags whose job is queued or running, so the same tag is not computed twice at once.
     */
    private Set<String> pendingTags;
    private static final Object lock = new Object();
    private static final int fallbackColor = ReplyAudioPlayView.DEFAULT_BACKGROUND_COLOR;

    private ColorCache() {
        colorCache = new ConcurrentHashMap<>();
        taskQueue = new LinkedBlockingQueue<>();
        // Five core and five max threads over an unbounded queue, so extra jobs wait in the queue
        // rather than adding threads. With core timeout on, idle threads exit after two seconds.
        executor = new ThreadPoolExecutor(
                5,
                5,
                2000,
                TimeUnit.MILLISECONDS,
                taskQueue);
        executor.allowCoreThreadTimeOut(true);
        Set<String> weakSet = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
        pendingTags = weakSet;
    }

    public static ColorCache getInstance() {
        // The lock makes the lazy creation happen once even when several callers arrive first at
        // the same time.
        synchronized (lock) {
            if (instance == null) {
                instance = new ColorCache();
            }
            return instance;
        }
    }

    public void loadColor(final Bitmap bitmap, final String tag, final ColorCallback callback) {
        // A null bitmap or an empty tag does nothing, and the callback is not called.
        if (bitmap != null && !TextUtils.isEmpty(tag)) {
            if (colorCache.containsKey(tag)) {
                if (callback != null) {
                    callback.onColorReady(colorCache.get(tag), tag);
                }
            } else if (!pendingTags.contains(tag)) {
                pendingTags.add(tag);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Builds a palette of at most 24 colours. The dominant colour falls back
                        // to ReplyAudioPlayView's default background when none is found.
                        Palette palette = Palette.generate(bitmap, 24);
                        Integer color = null;
                        if (palette != null) {
                            int dominantColor = palette.getDominantColor(fallbackColor);
                            // Keeps the RGB channels and sets alpha to 128, about half opaque.
                            color = Color.argb(128, Color.red(dominantColor), Color.green(dominantColor), Color.blue(dominantColor));
                        }
                        colorCache.put(tag, color);
                        if (callback != null) {
                            callback.onColorReady(color, tag);
                        }
                        // Removed last. The colour is already in the map by then, so later calls
                        // for this tag take the cached branch.
                        pendingTags.remove(tag);
                    }
                });
            }
        }
    }

    public Integer getColor(String tag) {
        return colorCache.get(tag);
    }

    public interface ColorCallback {
        void onColorReady(Integer color, String tag);
    }

}
