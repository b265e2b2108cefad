/*
 * Offers two helpers for asynchronous work: an adapter that turns untyped Callback results into
 * typed list callbacks, and a way to run a task on the Android main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.wukong.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helper methods for async and main thread
 */
public class AsyncUtils {

    /**
     * Casts each untyped progress or success payload to List<T> and forwards a copy held in one
     * reused list, so the wrapped callback never receives the caller's own list object.
     */
    public static class ListCallbackAdapter<T> implements Callback {

        private Callback<List<T>> callback;
        private List<T> cachedList;

        @Override
        public void onProgress(Object data, int progress) {
            @SuppressWarnings("unchecked")
            List<T> outputList = (List<T>) data;
            notifyProgress(outputList, progress);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(Object data) {
            notifySuccess((List<T>) data);
        }

        public ListCallbackAdapter(Callback<List<T>> callback) {
            this.callback = callback;
        }

        /**
         * With a null callback nothing is copied or sent.
         */
        public void notifyProgress(List<T> data, int progress) {
            if (callback != null) {
                if (cachedList == null) {
                    cachedList = new ArrayList<>();
                }
                // The cached list is cleared and refilled on each call, so a list handed to an
                // earlier onProgress changes when a later progress or success arrives; receivers
                // that keep it must copy it.
                cachedList.clear();
                cachedList.addAll(data);
                callback.onProgress(cachedList, progress);
            }
        }

        public void notifySuccess(List<T> data) {
            if (callback != null) {
                if (cachedList == null) {
                    cachedList = new ArrayList<>();
                }
                cachedList.clear();
                cachedList.addAll(data);
                callback.onSuccess(cachedList);
            }
        }

        @Override
        public void onException(String code, String reason) {
            if (callback != null) {
                callback.onException(code, reason);
            }
        }
    }

    public static void runOnMainThread(Runnable r) {
        // Runs the task right away when already on the main thread; otherwise it is posted to the
        // main looper and runs later in queue order.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
