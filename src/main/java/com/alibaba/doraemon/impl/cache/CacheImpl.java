/*
 * Implements Cache over one DiskCacheFile created lazily: each public method calls init while
 * mCache is null. init picks external storage when it is mounted and mSdcardFactor is non-zero,
 * otherwise the app's internal cache dir when mAppCacheFactor is non-zero. Capacity is the chosen
 * volume's total size times the factor over a fixed divisor, clamped between a floor and
 * Integer.MAX_VALUE. The file path gets a per-process directory. The setters only matter if called
 * before the first call creates the cache, since init does not run again afterwards.
 */
package com.alibaba.doraemon.impl.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.doraemon.cache.Cache;
import com.alibaba.doraemon.cache.CacheEntity;

import java.io.File;

import unnamed.DiskCacheFile;

public class CacheImpl implements Cache {
    final private String TAG = "Cache";
    private Context mAppContext;

    /**
     * Subdirectory under the storage root; null means DEFAULT_DIR is used.
     */
    private String mCacheDir = null;

    private static final String DEFAULT_DIR = "";
    /**
     * A factor of 0 turns off that storage; other values scale the capacity computed in init.
     */
    private float mSdcardFactor = 1f;
    private float mAppCacheFactor = 1f;

    private DiskCacheFile mCache;
    
    
    /**
     * Divisors applied to the total volume size in init: 0xcc is 204 for external storage and
     * 0x200 is 512 for internal; the MIN_ values are the floors after division.
     */
    final private int SDCARD_PROPORTION = 0x000000cc;
    final private int APPCACHE_PROPORTION = 0x00000200;
    final private int MIN_APPCACHE_CAPACITY = 5 * 1024 * 1024;

    final private int MIN_SDCARD_CAPACITY = 20 * 1024 * 1024;

    final private String CACHE_FILE = "chocolate.cache";
    
    protected CacheImpl(Context context) {
        mAppContext = context.getApplicationContext();
    }

    @Override
    public void setCacheDir(String pathname) {
        mCacheDir = pathname;
    }

    @Override
    public void setSdcardFactor(float appCacheFactor) {
        mSdcardFactor = appCacheFactor;
    }

    @Override
    public void setAppCacheFactor(float appCacheFactor) {
        mAppCacheFactor = appCacheFactor;
    }

    @Override
    public CacheEntity read(String filepath) {
        CacheEntity cacheEntity = null;
        // While mCache is null each call retries init, so if no storage was usable this returns
        // null and a later call tries again.
        if (mCache != null || init()) {
            // get gives null for an absent key, so read returns null for it too.
            DiskCacheFile.Entry entry = mCache.get(filepath);
            if (entry != null) {
                cacheEntity = new CacheEntityImpl(entry.data, entry.description);
            }
        }
        return cacheEntity;
    }

    @Override
    public boolean write(String filepath, byte[] data, byte[] description) {
        boolean ret = false;
        if (mCache != null || init()) {
            // The result comes straight from DiskCacheFile.put, and stays false when no cache
            // could be created.
            ret = mCache.put(filepath, data, description);
        }
        return ret;
    }

    @Override
    public boolean remove(String filepath) {
        boolean ret = false;
        if (mCache != null || init()) {
            ret = mCache.remove(filepath);
        }
        return ret;
    }

    @Override
    public long getCacheSize() {
        long ret = 0;
        if (mCache != null || init()) {
            ret = mCache.size();
        }
        return ret;
    }

    @Override
    public boolean clear() {
        boolean ret = false;
        if (mCache != null || init()) {
            ret = mCache.clear();
        }
        return ret;
    }

    @Override
    public void close() {
        if (mCache != null || init()) {
            mCache.close();
        }
    }

    private synchronized boolean init() {
        String dir = mCacheDir == null ? DEFAULT_DIR : mCacheDir;
        String status = Environment.getExternalStorageState();
        if (status != null && status.equals(Environment.MEDIA_MOUNTED) && mSdcardFactor != 0) {
            String sdcard = null;
            // From API 8 the app-specific external cache dir is preferred; if it is null or empty,
            // the root of external storage is used instead.
            if (Build.VERSION.SDK_INT >= 8) {
                if (mAppContext.getExternalCacheDir() != null) {
                    sdcard = mAppContext.getExternalCacheDir().getAbsolutePath();
                }
                if (TextUtils.isEmpty(sdcard)) {
                    sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
            } else {
                if (Environment.getExternalStorageDirectory() != null) {
                    sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
            }
            // Capacity starts from the whole volume size, block size times block count, not from
            // the free space.
            StatFs statFs = new StatFs(sdcard);
            long caoacity = 0;
            if (Build.VERSION.SDK_INT >= 18) {
                caoacity = statFs.getBlockSizeLong() * statFs.getBlockCountLong();
            }else{
                // Before API 18 the int getters are used, and the cast to long happens before the
                // multiply so a large volume does not overflow int.
                caoacity = (long) statFs.getBlockSize()*statFs.getBlockCount();
            }
            // Example: a 16 GiB volume, 17179869184 bytes, with factor 1 gives 17179869184 / 204 ≈
            // 84215045 bytes, above the 20 MiB floor, so that is the size.
            caoacity = (long) (caoacity * mSdcardFactor / SDCARD_PROPORTION);
            if (caoacity < MIN_SDCARD_CAPACITY) {
                caoacity = MIN_SDCARD_CAPACITY;
            } else if (caoacity > Integer.MAX_VALUE) {
                caoacity = Integer.MAX_VALUE;
            }
            Log.i(TAG, "sdcard dir; size：" + caoacity);
            java.io.File diskCacheDir = new java.io.File(sdcard, dir);
            // When the process is found, the file ends up at root/dir/processName/chocolate.cache.
            String fp=processIndependent(mAppContext, diskCacheDir.getAbsolutePath(), CACHE_FILE);
            mCache = DiskCacheFile.create(fp, (int) caoacity);
        } else {
            // If this branch does not run either, mCache stays null and init returns false, so
            // callers get their default results.
            if (mAppCacheFactor != 0 && mAppContext.getCacheDir() != null) {
                String sdcard = mAppContext.getCacheDir().getAbsolutePath();
                StatFs statFs = new StatFs(sdcard);
                long caoacity = 0;
                if (Build.VERSION.SDK_INT >= 18) {//>= Build.VERSION_CODES.JELLY_BEAN_MR2
                    caoacity = statFs.getBlockSizeLong()*statFs.getBlockCountLong();
                }else{
                    caoacity = (long) statFs.getBlockSize()*statFs.getBlockCount();
                }
                // Example: a 2 GiB internal volume gives 2147483648 / 512 = 4194304 bytes, below
                // MIN_APPCACHE_CAPACITY of 5242880, so 5242880 is used.
                caoacity = (long) (caoacity * mAppCacheFactor / APPCACHE_PROPORTION);
                if (caoacity < MIN_APPCACHE_CAPACITY) {
                    caoacity = MIN_APPCACHE_CAPACITY;
                } else if (caoacity > Integer.MAX_VALUE) {
                    caoacity = Integer.MAX_VALUE;
                }
                Log.i(TAG, "app cache dir; size：" + caoacity);
                java.io.File cacheDir = new java.io.File(sdcard, dir);
                String fp=processIndependent(mAppContext, cacheDir.getAbsolutePath(), CACHE_FILE);
                mCache = DiskCacheFile.create(fp, (int) caoacity);
            }
        }
        return mCache != null;
    }
    
    /**
     * Finds this process's name by matching its pid among the running app processes and inserts it
     * as a directory, so separate processes of one app get separate cache files; if no entry
     * matches, the file sits directly in filepath.
     */
    private String processIndependent(Context mContext,String filepath,String filename){
        int pid = android.os.Process.myPid();
        final ActivityManager mgr = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for(ActivityManager.RunningAppProcessInfo appProcess : mgr.getRunningAppProcesses()){
            if(appProcess.pid == pid){
                File f=new File(filepath,appProcess.processName);
                File f2=new File(f,filename);
                return f2.getAbsolutePath();
            }
        }
        File f2=new File(filepath,filename);
        return f2.getAbsolutePath();
     }
}
