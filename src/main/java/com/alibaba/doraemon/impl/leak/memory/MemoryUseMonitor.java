/*
 * Samples Dalvik and native heap use every ten seconds on the main thread and raises a
 * notification once a new Dalvik peak passes 90% of the runtime's maximum heap. startMonitor posts
 * mWarnRunnable to a main-looper Handler. Each run calls warnMemoryUse, which takes a MemoryData
 * snapshot from getData and compares it with the stored peak. On the first such warning, an
 * OOMDumpHprof task starts on a low-priority pool thread to write a heap dump, and the shared oom
 * flag stops further rescheduling.
 */
package com.alibaba.doraemon.impl.leak.memory;

import android.content.Context;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.Priority;
import com.alibaba.doraemon.impl.leak.Notifiable;
import com.alibaba.doraemon.utils.MemoryUtil;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * <p>
 * Package: com.alibaba.doraemon.impl.leak.memory
 * </p>
 * <p>
 * Description: 内存泄露监控
 * </p>
 */
public class MemoryUseMonitor extends Notifiable {
	// log tag
	private final static String TAG = "MemoryUse";
	// notification id
	private final static int NOTIFY_ID = 20002;

	// 内存预警最小时间间隔 ms
	private final int MEMORY_WARN_INTVL = 10000;

	// 记录器格式化时间
	private SimpleDateFormat mSdf;

	/**
	 * Highest Dalvik reading seen so far; only readings above it are checked against the limit.
	 */
	private double mMaxMemory;
	private Handler mHandler;

	/**
	 * Runtime maximum heap in MiB, from bytes shifted right by 20; for example, 268435456 bytes
	 * gives 256.
	 */
	long dalvikMax = 0;
	private String dir;
	/**
	 * Set once a dump has started; it blocks a second dump and ends the ten-second loop.
	 */
	private boolean oom;

	private Runnable mWarnRunnable = new Runnable() {
		@Override
		public void run() {
			warnMemoryUse();
			// Rescheduling itself keeps the loop going; once oom is set, the loop ends after this
			// run until startMonitor posts it again.
			if (!oom) {
				mHandler.postDelayed(this, MEMORY_WARN_INTVL);
			}
		}
	};

	public MemoryUseMonitor(Context ctx) {
		super(ctx);

		this.mMaxMemory = 0;
		this.mSdf = new SimpleDateFormat("mm:ss");

		dalvikMax = (Runtime.getRuntime().maxMemory() >> 20);
		dir = Environment.getExternalStorageDirectory().toString() + "/" + ctx.getPackageName() + "/MemoryMonitor/OOM/";
		oom = false;

		mHandler = new Handler(Looper.getMainLooper());
	}

	public void startMonitor() {
		// 重置runnable，防止重复启动
		mHandler.removeCallbacks(mWarnRunnable);
		mHandler.postDelayed(mWarnRunnable, MEMORY_WARN_INTVL);
	}

	public void stopMonitor() {
		mHandler.removeCallbacks(mWarnRunnable);
	}

	private MemoryData getData() {
		MemoryData mdata = new MemoryData();

		// Index 1 of each array is taken as current use; the division by 1024 is on longs, so
		// fractions are dropped before widening to double.
		long[] md = MemoryUtil.getHeapDalvik();
		long[] mn = MemoryUtil.getHeapNative();

		mdata.memDalvik = md[1] / 1024;
		mdata.memNative = mn[1] / 1024;
		mdata.memTotal = mdata.memNative + mdata.memDalvik;
		mdata.time = mSdf.format(new Date());

		return mdata;
	}

	private void warnMemoryUse() {
		MemoryData mdata = getData();

		BigDecimal preMaxMemory = new BigDecimal(mMaxMemory);
		BigDecimal curMemory = new BigDecimal(mdata.memDalvik);
		DoraemonLog.d(TAG, "warn memory use: preMaxMemory=" + preMaxMemory + " curMemory=" + curMemory + " dalvikMax="
				+ dalvikMax);
		// Only a new peak is evaluated, so steady use near the limit warns once. Example: with
		// dalvikMax 256, a new peak of 240 gives 240/256 = 0.9375, which is above 0.9, so the
		// notification fires.
		if (preMaxMemory.compareTo(curMemory) < 0) {
			mMaxMemory = mdata.memDalvik;
			float percentage = (float) mMaxMemory / (float) dalvikMax;
			if (percentage > 0.9) {
				notify(NOTIFY_ID, "[警告]内存检测", "memory warning", new String[] { "内存超过允许最大值的90%, 将会发生OOM！" });

				// 准备启动新线程dump hprof文件
				if (!oom) {
					com.alibaba.doraemon.threadpool.Thread thread = (com.alibaba.doraemon.threadpool.Thread) Doraemon.getArtifact("THREAD");
					thread.addThread2Group("Monitor");
					thread.setPriority(Priority.LOW);
					thread.start(new OOMDumpHprof());
					oom = true;
				}
			}
		}
	}

	/**
	 * dump内存快照
	 */
	class OOMDumpHprof implements Runnable {

		public OOMDumpHprof() {
		}

		@Override
		public void run() {
			File fDir = new File(dir);
			if (!fDir.exists()) {
				fDir.mkdirs();
			}

			// Existing files in the directory are deleted first, so earlier dumps do not pile up
			// beside the new one.
			File[] children = fDir.listFiles();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					DoraemonLog.d(TAG, "delete file : " + children[i].getAbsolutePath());
					children[i].delete();
				}
			}

			Date now = new Date();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String timeStamp = simpleDateFormat.format(now);
			String uuid = UUID.randomUUID().toString();
			// Drops the hyphen at index 8, keeping the first 12 hex digits of the UUID as a short
			// random suffix.
			uuid = uuid.substring(0, 8) + uuid.substring(9, 13);

			File df = new File(fDir.getAbsolutePath(), "hprof-" + timeStamp + "-" + uuid + ".hprof");
			try {
				DoraemonLog.d(TAG, "dump " + df.getAbsolutePath());
				// A failed dump is only printed; oom stays set, so no retry happens.
				Debug.dumpHprofData(df.getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
