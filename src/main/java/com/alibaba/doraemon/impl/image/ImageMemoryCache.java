/*
 * Keeps decoded image bitmaps and, separately, their encoded bytes in memory, each tier bounded by
 * a byte budget with least-recently-used eviction. Each tier pairs a key map with a list whose
 * head is the oldest entry, and lookups move an entry to the tail. Bitmaps are lent out with
 * hireBitmap and given back with remandBitmap, which also inserts new ones; a per-entry count
 * keeps lent bitmaps from being evicted. Evicted bitmaps are recycled and their holders reused
 * through a small free list, budgets are sized from the device memory class at construction, and a
 * low-memory callback trims both tiers.
 */
package com.alibaba.doraemon.impl.image;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.doraemon.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageMemoryCache {
    /**
     * Registered with the Application in the constructor; on low memory it evicts every unlent
     * bitmap and trims the bytes tier down to mMinMemory2.
     */
    class LowMemoryListener implements ComponentCallbacks {
        @Override
        public void onConfigurationChanged(Configuration newConfig) {

        }

        @Override
        public void onLowMemory() {
            gc(true);
            gc2(true);
        }

    }

    public static final Logger LOG = Logger.getLogger("doraemon");

    @SuppressLint("NewApi")
    class BitmapReference {
        public int                  mCount   = 0;

        public BitmapDrawable       mBitmapDrawable;

        public String               mKey;

        public long                 mMemorySize;

        public boolean              mIsRecycled = false;

        BitmapReference             mNext;

        /**
         * Resets every field so a holder taken from the free list carries nothing from its earlier
         * use. For a 100x100 ARGB_8888 bitmap the size is 100 rows of 400 bytes, 40000 bytes.
         */
        public BitmapReference init(String key, BitmapDrawable bitmapDrawable) {
            this.mNext = null;
            this.mCount = 0;
            this.mBitmapDrawable = bitmapDrawable;
            if (Build.VERSION.SDK_INT >= 12) {
                mMemorySize = bitmapDrawable.getBitmap().getByteCount();
            } else {
                mMemorySize = bitmapDrawable.getBitmap().getRowBytes() *  bitmapDrawable.getBitmap().getHeight();
            }
            mIsRecycled = false;
            mKey = key;
            return this;
        }
    }

    private static final String                TAG            = "ImageMemoryCache";

    private ImageMemoryStateListener           mStateListener;

    // bitmap pool and array
    private Map<String, BitmapReference>       mBitmapPool    = new HashMap<String, BitmapReference>();
    /**
     * Ordered oldest first: gc scans from index 0, and hits move entries to the end.
     */
    private List<BitmapReference>              mBitmapArray   = new ArrayList<BitmapReference>();
    /**
     * Sum of mMemorySize over the pooled holders, compared against mMaxMemory.
     */
    private long                               mMemeoryOccupy = 0;
    private long                               mMaxMemory     = 10 * 1024 * 1024;
    /**
     * Head of the free list of reusable holders, linked through mNext; sPoolSize counts it, up to
     * MAX_POOL_SIZE.
     */
    private BitmapReference                    sPool          = null;
    private int                                sPoolSize      = 0;
    private final int                          MAX_POOL_SIZE  = 50;

    // bitmap bytes pool and array
    private boolean                            isMemory2Enable = true;
    /**
     * Sum of bytes.length over the bytes tier.
     */
    private long                               mMemeoryOccupy2 = 0;
    private long                               mMaxMemory2     = 10 * 1024 * 1024;
    private static final int                   PIEXL_DIFFERENCE = 100;
    /**
     * Level that a forced gc2 trims the bytes tier down to.
     */
    private long                               mMinMemory2     = 5 * 1024 * 1024;
    /**
     * Only images with fewer pixels than this enter the bytes tier; the constructor lowers it to
     * 300*300 when the CPU frequency is at or below CPU_HZ_THRESHOLD.
     */
    private long                               mPiexlThreshold  = 800 * 800;
    private static final long                  CPU_HZ_THRESHOLD  = 1500000;
    /**
     * During fast scrolling, hasBitmapBytes reports only entries of at most this many pixels.
     */
    private long                               mFastScrollThreshold = 300 * 300;
    private static final String                    WEBP_SUFFIX  = "webp";

    /**
     * Encoded image data kept in the second tier; piexls is width times height, checked against
     * the pixel thresholds.
     */
    public static class BitmapBytes {
        public byte[] bytes;
        public long piexls;
        public String key;
        public String fileSuffix;
    }
    private Map<String, BitmapBytes>           mBitmapBytesPool   = new HashMap<String, BitmapBytes>();
    private List<BitmapBytes>              mBitmapBytesArray   = new ArrayList<BitmapBytes>();

    public ImageMemoryCache(Context context) {
        // Application.registerComponentCallbacks exists only from API 14, so older devices get no
        // low-memory trimming.
        if (Build.VERSION.SDK_INT >= 14) {
            ((Application) context.getApplicationContext()).registerComponentCallbacks(new LowMemoryListener());
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            int memClass = activityManager.getMemoryClass();
            if (memClass != 0) {
                // The memory class is in megabytes, so these take a quarter and an eighth of it: a
                // class of 64 gives 16 MB and 8 MB.
                mMaxMemory = memClass * 1024 * 256;
                mMaxMemory2 = memClass * 1024 * 128;
            }

            // Both budgets are clamped to 4 to 20 MB: a class of 128 gives 32 MB, cut to 20 MB,
            // and a class of 16 gives 2 MB for the second budget, raised to 4 MB.
            mMaxMemory = (mMaxMemory > 20 * 1024 * 1024) ? 20 * 1024 * 1024 : mMaxMemory;
            mMaxMemory = (mMaxMemory < 4 * 1024 * 1024) ? 4 * 1024 * 1024 : mMaxMemory;

            mMaxMemory2 = (mMaxMemory2 > 20 * 1024 * 1024) ? 20 * 1024 * 1024 : mMaxMemory2;
            mMaxMemory2 = (mMaxMemory2 < 4 * 1024 * 1024) ? 4 * 1024 * 1024 : mMaxMemory2;

            long cpuHZ = 0;
            String hzStr = getMaxCpuFreq();
            if (!TextUtils.isEmpty(hzStr))  {
                cpuHZ = Long.parseLong(hzStr);
            }
            Log.d(TAG, "cpu HZ =>>>>>" + cpuHZ);
            // An unreadable frequency leaves cpuHZ at 0, which also selects the smaller pixel
            // threshold.
            if (cpuHZ <= CPU_HZ_THRESHOLD) {
                mPiexlThreshold = 300 * 300;
            }

            Log.d(TAG, "using memory mMaxMemory=" + mMaxMemory / 1024 / 1024 + "M");
            Log.d(TAG, "using memory mMaxMemory2=" + mMaxMemory2 / 1024 / 1024 + "M");
        }
    }

    /**
     * Disabling empties the bytes tier at once and resets its occupancy; enabling only lets later
     * calls add to it again.
     */
    public void enableMemoryCache2(boolean enable) {
        if (enable) {
            isMemory2Enable = true;
        } else {
            isMemory2Enable = false;
            Iterator<BitmapBytes> iterator = mBitmapBytesArray.iterator();
            while (iterator.hasNext()) {
                BitmapBytes bitmapBytes = iterator.next();
                iterator.remove();
                mBitmapBytesPool.remove(bitmapBytes.key);
            }

            mMemeoryOccupy2 = 0;
        }
    }

    /**
     * Returns null on a miss, purging a recycled holder if one is still pooled. A hit raises the
     * lend count, so each non-null result should be matched by one remandBitmap call.
     */
    public BitmapDrawable hireBitmap(String key) {
        BitmapDrawable bmp = null;
        BitmapReference r = mBitmapPool.get(key);
        if (r != null && !r.mIsRecycled) {
            bmp = r.mBitmapDrawable;
            r.mCount++;
            // Moving the holder to the end marks it most recently used.
            if (mBitmapArray.remove(r)) {
                mBitmapArray.add(r);
            }
        } else if (r != null) {
            mBitmapPool.remove(key);
            mBitmapArray.remove(r);
        }
        return bmp;
    }

    /**
     * Touches the entry for recency but takes no count, so these bytes can be evicted at any later
     * trim.
     */
    public BitmapBytes getBitmapBytes(String key) {
        BitmapBytes tmpBitmapBytes = mBitmapBytesPool.get(key);
        if (tmpBitmapBytes != null) {
            if (mBitmapBytesArray.remove(tmpBitmapBytes)) {
                mBitmapBytesArray.add(tmpBitmapBytes);
            }
        }
        return tmpBitmapBytes;
    }


    /**
     * For a known key this only returns a lend: the count drops unless already zero, and a
     * recycled holder is purged without storing bmp. For a new key, bmp must be non-null and not
     * recycled; it enters with count zero, so it is evictable until hired.
     */
    public void remandBitmap(String key, BitmapDrawable bmp, BitmapBytes bmpBytes) {
        BitmapReference r = mBitmapPool.get(key);
        if (r != null) {
            if (!r.mIsRecycled && r.mCount > 0) {
                r.mCount--;
            } else if (r.mIsRecycled) {
                mBitmapPool.remove(key);
                mBitmapArray.remove(r);
            }
        } else {
            if (bmp.getBitmap().isRecycled()) {
                Log.w("ImageMagician", "add a recycled bitmap" + key);
                return;
            }
            BitmapReference ref = obtainBitmapRef(key, bmp);
            mMemeoryOccupy += ref.mMemorySize;
            // The trim runs before the new holder is appended, so it cannot evict the bitmap being
            // added.
            if (mMemeoryOccupy > mMaxMemory) {
                gc(false);
            }
            mBitmapPool.put(key, ref);
            mBitmapArray.add(ref);

            // also keep the encoded bytes in the second memory cache
            if (isMemory2Enable && bmpBytes != null) {
                // The bytes tier skips large images and never replaces an entry already stored
                // under the key; a new entry may push older ones out through gc2.
                if (bmpBytes.piexls < mPiexlThreshold) {
                    BitmapBytes tmpBitmapBytes = mBitmapBytesPool.get(key);
                    if (tmpBitmapBytes == null) {
                        mBitmapBytesPool.put(key, bmpBytes);
                        mBitmapBytesArray.add(bmpBytes);
                        mMemeoryOccupy2 += bmpBytes.bytes.length;
                        gc2(false);
                    }
                }
            }
        }
    }

    public boolean hasBitmap(String key) {
        boolean ret = false;
        BitmapReference r = mBitmapPool.get(key);

        if (r != null && !r.mIsRecycled) {
            ret = true;
        } else if (r != null) {
            mBitmapPool.remove(key);
            mBitmapArray.remove(r);
        }
        return ret;
    }

    /**
     * isFastScroll limits hits to images no larger than mFastScrollThreshold: a 400x400 entry
     * (160000 pixels) is reported absent while scrolling fast.
     */
    public boolean hasBitmapBytes(String key, boolean isFastScroll) {
        boolean ret = false;
        BitmapBytes bmp = mBitmapBytesPool.get(key);

        if (bmp != null) {
            if (!isFastScroll || bmp.piexls <= mFastScrollThreshold) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Evicts every unlent bitmap regardless of the budget and empties the bytes tier entirely;
     * lent bitmaps stay.
     */
    public void forceGC() {
        Iterator<BitmapReference> it = mBitmapArray.iterator();
        while (it.hasNext()) {
            BitmapReference mBitmapRef = it.next();
            if (mBitmapRef.mCount == 0) {
                mMemeoryOccupy -= mBitmapRef.mMemorySize;
                it.remove();
                mBitmapPool.remove(mBitmapRef.mKey);
                mBitmapRef.mIsRecycled = true;
                mBitmapRef.mBitmapDrawable.getBitmap().recycle();
                mBitmapRef.mKey = null;
                mBitmapRef.mMemorySize = 0;
                mBitmapRef.mNext = null;
                recycleBitmapRef(mBitmapRef);
            }
        }

        Iterator<BitmapBytes> iterator = mBitmapBytesArray.iterator();
        while (iterator.hasNext()) {
            BitmapBytes bitmapBytes = iterator.next();
            iterator.remove();
            mBitmapBytesPool.remove(bitmapBytes.key);
        }
        mMemeoryOccupy2 = 0;
    }


    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    byte[] productCompressedBitmap(BitmapDrawable drawable, byte[] originBytes, String fileSuffix) {
        byte[] compressedBytes = null;

        if (drawable == null || originBytes == null)  {
            return compressedBytes; // null
        }

        int realW = drawable.getBitmap().getWidth();
        int realH = drawable.getBitmap().getHeight();
        int piexls =  realW  * realH;

        if (isMemory2Enable && originBytes != null) {
            if (piexls < mPiexlThreshold) {
                // Below API 14 WebP sources skip the size check and keep their original bytes, as
                // Bitmap.CompressFormat.WEBP is only available from that level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH || WEBP_SUFFIX.compareToIgnoreCase(fileSuffix) != 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    options.inJustDecodeBounds = true;
                    // A bounds-only decode reads the encoded width and height without allocating
                    // pixels.
                    BitmapFactory.decodeByteArray(originBytes, 0, originBytes.length, options);
                    // If the encoded image exceeds the bitmap by more than 100 px in either
                    // dimension, say 1000x800 shown as 400x320, the smaller bitmap is re-encoded;
                    // a source smaller than the bitmap gives negative differences and keeps its
                    // bytes.
                    int widthDifference = options.outWidth - realW;
                    int heightDifference = options.outHeight - realH;

                    // decoded size close to the original: keep the original bytes
                    if (widthDifference <= PIEXL_DIFFERENCE && heightDifference <= PIEXL_DIFFERENCE) {
                        compressedBytes = originBytes;
                    } else {
                        ByteArrayOutputStream baos = null;
                        try {
                            baos = new ByteArrayOutputStream();
                           // Quality 90; WebP sources stay WebP and everything else becomes JPEG.
                           if (WEBP_SUFFIX.compareToIgnoreCase(fileSuffix) == 0) {
                               drawable.getBitmap().compress(Bitmap.CompressFormat.WEBP, 90, baos);
                           } else {
                               drawable.getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, baos);
                           }
                            compressedBytes = baos.toByteArray();
                        } finally {
                            if (baos != null) {
                                try {
                                    baos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    compressedBytes = originBytes;
                }
            }
        }

        return compressedBytes;
    }

    /**
     * Walks from the oldest entry, stopping once occupancy is below mMaxMemory unless forced, and
     * evicts only holders with a zero count. With a 16 MB budget, 17 MB occupied and an unlent 2
     * MB oldest entry, that entry goes, leaving 15 MB, and the next step stops.
     */
    private void gc(boolean isForceGc) {
        Iterator<BitmapReference> it = mBitmapArray.iterator();
        BitmapReference mBitmapRef;
        while (it.hasNext()) {
            mBitmapRef = it.next();
            if (mMemeoryOccupy < mMaxMemory && !isForceGc) {
                break;
            }
            if (mBitmapRef.mCount == 0) {
                mMemeoryOccupy -= mBitmapRef.mMemorySize;
                it.remove();
                mBitmapPool.remove(mBitmapRef.mKey);
                // The Bitmap is recycled and the holder stripped of key, size and link before it
                // goes back to the free list.
                mBitmapRef.mIsRecycled = true;
                mBitmapRef.mBitmapDrawable.getBitmap().recycle();
                mBitmapRef.mKey = null;
                mBitmapRef.mMemorySize = 0;
                mBitmapRef.mNext = null;
                recycleBitmapRef(mBitmapRef);
            }
        }

        // When lent bitmaps alone keep occupancy over budget, the listener is told both figures.
        if (mStateListener != null && mMemeoryOccupy > mMaxMemory) {
            mStateListener.onMemoryOverflow(mMaxMemory, mMemeoryOccupy);
        }
    }

    /**
     * Bytes entries carry no lend count, so the oldest are dropped until occupancy is under
     * mMaxMemory2, or under mMinMemory2 when forced.
     */
    private void gc2(boolean isForceGc) {
        long memeoryThreshold = mMaxMemory2;
        if (isForceGc) {
            memeoryThreshold = mMinMemory2;
        }
        Iterator<BitmapBytes> iterator = mBitmapBytesArray.iterator();
        while (iterator.hasNext()) {
            BitmapBytes bitmapBytes = iterator.next();
            if (mMemeoryOccupy2 < memeoryThreshold) {
                break;
            }
            mMemeoryOccupy2 -= bitmapBytes.bytes.length;
            iterator.remove();
            mBitmapBytesPool.remove(bitmapBytes.key);
        }
    }

    public void setStateListener(ImageMemoryStateListener listener) {
        this.mStateListener = listener;
    }

    /**
     * Reuses the free-list head when there is one, otherwise allocates; init overwrites every
     * field either way.
     */
    private BitmapReference obtainBitmapRef(String key, BitmapDrawable bmp) {
        BitmapReference ref;
        if (sPool != null) {
            ref = sPool;
            sPool = sPool.mNext;
            ref.init(key, bmp);
            sPoolSize--;
        } else {
            ref = new BitmapReference();
            ref.init(key, bmp);
        }
        return ref;
    }

    /**
     * Once 50 holders are pooled, further ones are left to the garbage collector.
     */
    private void recycleBitmapRef(BitmapReference br) {
        if (sPoolSize < MAX_POOL_SIZE) {
            br.mNext = sPool;
            sPool = br;
            sPoolSize++;
        }
    }

    /**
     * Reads the CPU's maximum frequency text from sysfs through a cat process and keeps the part
     * before the first newline; returns an empty string if starting or reading the process throws
     * IOException.
     */
    private String getMaxCpuFreq()  {
        String resultStr = "";
        try {
            String arg[] = {"/system/bin/cat",
                "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            ProcessBuilder cmd=new ProcessBuilder(arg);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re=new byte[24];
            while(in.read(re) != -1){
                resultStr = resultStr + new String(re);
            }
            in.close();
            int index = resultStr.indexOf('\n');
            if (index == -1) {
                index = resultStr.length();
            }
            resultStr = resultStr.substring(0, index);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return resultStr;
    }
}
