/*
 * Times tagged pieces of work and samples per-thread CPU time from /proc, writing both to dated
 * log files from one low-priority background thread. Callers bracket work with recordStartLog and
 * recordendLog using the same key object. Each end call buffers a timestamped line, adds to
 * per-label totals and schedules a flush. Handler messages repost themselves to rewrite totals
 * every 10 minutes, sample threads every 20 seconds, warn about long-running work every minute and
 * delete old dated directories daily. init must run first, since until sInit is set the recording
 * and dump methods return at once.
 */
package com.alibaba.doraemon;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ThreadStatistics {
    private static final String HANDLE_THREAD_NAME = "doraemon_statistics_thread";
    private static final int WRITE_LOG_CODE = 1;
    private static final int WRITE_STATISTICS_CODE = 2;
    private static final int DUMP_THREAD_CODE = 3;
    private static final int CLEAR_FILE_CODE = 4;
    private static final int LOOP_CHECK_CODE = 5;
    /**
     * Milliseconds between the last recordendLog and the flush; each end call cancels and reposts
     * it, so a burst of calls closer than 100 ms produces one write.
     */
    private static final int CODE_LOG_DELAY = 100;
    /**
     * 10 * 60 * 1000 = 600,000 ms between rewrites of the totals file.
     */
    private static final int CODE_STATISTICS_INTERVAL = 10 * 60 * 1000;
    /**
     * 20,000 ms between /proc samples, so 30 samples, the dump threshold, span about 10 minutes.
     */
    private static final int DUMP_THREAD_INTERVAL = 20 * 1000;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day between cleanups.
     */
    private static final long CODE_CLEAR_INTERVAL = 24 * 60 * 60 * 1000L;
    /**
     * One minute serves both as the check period and as the age beyond which open work is
     * reported.
     */
    private static final long LOOP_CHECK_INTERVAL = 60 * 1000L;

    /**
     * Set only at the end of a successful init, after the handler and the three log files exist.
     */
    private static boolean sInit = false;
    private static Context sContext;
    /**
     * Bound to the statistics thread's looper, so every file write and /proc read runs on that
     * thread.
     */
    private static Handler sHandler = null;
    /**
     * Base directory; each init creates one subdirectory in it named by the yyyy-MM-dd part of the
     * current time.
     */
    private static String sLogPathDir;

    /**
     * SimpleDateFormat holds mutable state, so sLogSdf is used only through formatLogDate;
     * sFileNameSdf is used only inside the synchronized init.
     */
    private static final SimpleDateFormat sLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat sFileNameSdf = new SimpleDateFormat("yyyy-MM-dd-HHmmss-SSS");
    /**
     * One set of three files per init: the info file is appended to, the statistic file is
     * overwritten, the tdState file is appended to.
     */
    private static File sInfoFile = null;
    private static File sStatisticFile = null;
    private static File sDumpFile = null;
    private static final char LOG_ITEM_SEPARATOR = ' ';

    /**
     * Locks the shared formatter because it is called both from caller threads and from the
     * handler thread.
     */
    private static String formatLogDate(Date date) {
        synchronized (sLogSdf) {
            return sLogSdf.format(date);
        }
    }

    /**
     * Key object to start time in ms; recordendLog removes the entry and the minute check scans
     * what is left.
     */
    private static final Map<Object, Long> sRunningMap = new HashMap<>();
    /**
     * Formatted lines waiting to be written; writeInfoToFile drains and empties it under the same
     * lock.
     */
    private static final ArrayList<String> sLogs = new ArrayList<>();
    /**
     * Per-label totals that are only added to, so they accumulate for the life of the process.
     */
    private static final Map<String, RunnableInfo> sLogMap = new HashMap<>();
    /**
     * Thread id to the samples taken since the last dump.
     */
    private static final Map<Integer, List<ThreadInfo>> sTdRunningInfoMap = new HashMap<>();
    /**
     * Threads that vanished from /proc since the last dump, holding their final list of samples.
     */
    private static final Map<Integer, List<ThreadInfo>> sTdDiedInfoMap = new HashMap<>();

    /**
     * handler thread
     */
    static class StatisticsHandlerThread extends HandlerThread implements Handler.Callback {

        public StatisticsHandlerThread(String name) {
            super(name);
        }

        /**
         * Each periodic case reposts itself after its work, so intervals run from the end of one
         * pass to the start of the next. Returning false passes the message on to the plain
         * Handler, whose handleMessage does nothing.
         */
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WRITE_LOG_CODE:
                    writeInfoToFile();
                    break;
                case WRITE_STATISTICS_CODE:
                    writeStatisticToFile();
                    sHandler.sendEmptyMessageDelayed(WRITE_STATISTICS_CODE, CODE_STATISTICS_INTERVAL);
                    break;
                case DUMP_THREAD_CODE:
                    dumpThreadState();
                    sHandler.sendEmptyMessageDelayed(DUMP_THREAD_CODE, DUMP_THREAD_INTERVAL);
                    break;
                case CLEAR_FILE_CODE:
                    clearLogs();
                    sHandler.sendEmptyMessageDelayed(CLEAR_FILE_CODE, CODE_CLEAR_INTERVAL);
                    break;
                case LOOP_CHECK_CODE:
                    // Held while iterating so recordStartLog and recordendLog on other threads
                    // cannot change the map mid-scan.
                    synchronized (sRunningMap) {
                        Iterator<Entry<Object, Long>> iter = sRunningMap.entrySet()
                                .iterator();
                        while (iter.hasNext()) {
                            Entry<Object, Long> entry = iter.next();
                            Object obj = entry.getKey();
                            Long start = sRunningMap.get(obj);
                            long duration = (System.currentTimeMillis() - start);
                            // An entry still open after more than 60,000 ms raises a toast, and
                            // again on each later check until recordendLog removes it.
                            if (duration > LOOP_CHECK_INTERVAL) {
                                Toast.makeText(sContext,
                                        obj.getClass().getName()
                                                + " consume to much times !", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    sHandler.sendEmptyMessageDelayed(LOOP_CHECK_CODE, LOOP_CHECK_INTERVAL);
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * 只用来记录runnable的耗时
     */
    static class RunnableInfo {
        /**
         * Sum in ms and number of completed records for one label; runs of 40, 50 and 60 ms give
         * duration 150 and count 3, an average of 50.
         */
        long duration;
        int count;
    }

    /**
     * One /proc sample; utime and stime are the thread's user and kernel CPU time in clock ticks,
     * fields 14 and 15 of the stat line.
     */
    static class ThreadInfo {
        String tname;
        int utime;
        int stime;
        Date date;
    }

    /**
     * The lock plus the sInit check makes repeat calls no-ops. If createLogFile fails the
     * exception leaves sInit false, so the recording methods stay inert.
     */
    public synchronized static void init(Context context) {
        if (sInit) {
            return;
        }

        sContext = context;
        StatisticsHandlerThread sHandlerThread = new StatisticsHandlerThread(HANDLE_THREAD_NAME);
        // Lowest priority keeps file and /proc work from competing with the app's own threads.
        sHandlerThread.setPriority(Thread.MIN_PRIORITY);
        sHandlerThread.start();
        sHandler = new Handler(sHandlerThread.getLooper(), sHandlerThread);
        sHandler.sendEmptyMessageDelayed(WRITE_STATISTICS_CODE, CODE_STATISTICS_INTERVAL);
        sHandler.sendEmptyMessageDelayed(CLEAR_FILE_CODE, CODE_CLEAR_INTERVAL);

        // 获取保存路径
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sLogPathDir = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/Android/data/" + context.getPackageName() + "/files/perLog/";
        } else {
            sLogPathDir = context.getFilesDir().getPath() + "/data/" + context.getPackageName() + "/perLog/";
        }

        // 创建文件
        if (!createLogFile()) {
            throw new RuntimeException("Doraemon ThreadStatistics create log file error !!!");
        }

        // Runs cleanup right away on startup; the handler then repeats it daily.
        sHandler.sendEmptyMessage(CLEAR_FILE_CODE);
        sHandler.sendEmptyMessageDelayed(WRITE_STATISTICS_CODE, CODE_STATISTICS_INTERVAL);
        sHandler.sendEmptyMessageDelayed(DUMP_THREAD_CODE, DUMP_THREAD_INTERVAL);
        sHandler.sendEmptyMessageDelayed(LOOP_CHECK_CODE, LOOP_CHECK_INTERVAL);
        // Set last so no record is buffered before the files and handler exist.
        sInit = true;
    }

    /**
     * 根据当前时间创建log
     */
    private static boolean createLogFile() {
        // The timestamp has the form yyyy-MM-dd-HHmmss-SSS; its first 10 characters, the
        // yyyy-MM-dd part, name the directory that isExpired later parses.
        String dateStr = sFileNameSdf.format(new Date());
        boolean success = false;
        File dir = new File(sLogPathDir + dateStr.substring(0, 10));
        // A failed mkdirs is tried once more before giving up.
        if (!dir.isDirectory()) {
            success = dir.mkdirs();
            if (!success) {
                success = dir.mkdirs();
            }
        } else {
            success = true;
        }

        // Each file is created only if the previous step succeeded; createNewFile returns false
        // for an existing file, so a name clash also fails init.
        if (success) {
            try {
                sInfoFile = new File(dir, "doraemon_" + dateStr + ".info.log");
                success = sInfoFile.createNewFile();
            } catch (IOException e) {
                success = false;
            }

            if (success) {
                try {
                    sStatisticFile = new File(dir, "doraemon_" + dateStr + ".statistic.log");
                    success = sStatisticFile.createNewFile();
                } catch (IOException e) {
                    success = false;
                }

                if (success) {
                    try {
                        sDumpFile = new File(dir, "doraemon_" + dateStr + ".tdState.log");
                        success = sDumpFile.createNewFile();
                    } catch (IOException e) {
                        success = false;
                    }
                }
            }
        }

        return success;
    }

    /**
     * 开始记录Runnable运行的信息
     */
    public static void recordStartLog(String info, Object obj) {
        if (!sInit) {
            return;
        }
        synchronized (sRunningMap) {
            sRunningMap.put(obj, System.currentTimeMillis());
        }
    }

    /**
     * 结束记录runnable的运行情况
     */
    public static void recordendLog(String info, Object obj) {
        if (!sInit) {
            return;
        }

        long end = System.currentTimeMillis();
        long duration = -1;
        synchronized (sRunningMap) {
            Long start = sRunningMap.get(obj);
            if (start != null) {
                duration = end - start;
            }
            sRunningMap.remove(obj);
        }

        if (duration == -1) {
            return;
        }

        Date date = new Date();
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(formatLogDate(date)).append(LOG_ITEM_SEPARATOR);
        strBuilder.append(info).append(LOG_ITEM_SEPARATOR);
        strBuilder.append(duration).append("\n");

        synchronized (sLogs) {
            sLogs.add(strBuilder.toString());
        }

        synchronized (sLogMap) {
            RunnableInfo runnableInfo = sLogMap.get(info);
            if (runnableInfo == null) {
                runnableInfo = new RunnableInfo();
                sLogMap.put(info, runnableInfo);
            }

            runnableInfo.duration += duration;
            runnableInfo.count++;
        }

        // Cancelling the pending flush before reposting pushes the write back, coalescing close
        // calls.
        sHandler.removeMessages(WRITE_LOG_CODE);
        sHandler.sendEmptyMessageDelayed(WRITE_LOG_CODE, CODE_LOG_DELAY);
    }

    /**
     * dump线程状态
     */
    public static void dumpThreadState() {
        if (!sInit) {
            return;
        }

        int pid = android.os.Process.myPid();
        File file = new File("/proc/" + pid + "/task");
        if (!file.isDirectory()) {
            return;
        }

        String[] allTdIds = file.list();
        Date curDate = new Date();
        if (allTdIds == null || allTdIds.length == 0) {
            return;
        }

        FileOutputStream writer = null;
        FileChannel writerChannel = null;
        FileReader reader = null;
        BufferedReader br = null;
        String str;
        String[] values;
        boolean needDump = false;
        Set<Integer> keySet = new HashSet<>();
        // Starts as every thread id seen so far; ids still present are removed below, leaving
        // those that exited.
        keySet.addAll(sTdRunningInfoMap.keySet());
        try {
            for (String tid : allTdIds) {
                File tdfile = new File(file, tid + "/stat");
                reader = new FileReader(tdfile);
                br = new BufferedReader(reader);
                while ((str = br.readLine()) != null) {
                    // The name in stat is parenthesised and may contain spaces, so first '(' to
                    // last ')' is cut out and replaced by "()" before splitting. "123 (my worker)
                    // S 1" becomes "123 () S 1", keeping field positions fixed.
                    int nameStart = str.indexOf('(');
                    int nameEnd = str.lastIndexOf(')');
                    String tname = null;
                    if (nameStart >= 0 && nameEnd > nameStart) {
                        tname = str.substring(nameStart, nameEnd + 1);
                        str = str.substring(0, nameStart) + "()" + str.substring(nameEnd + 1);
                    }
                    values = str.split("\\s+");
                    // At least 15 fields are needed for index 14 to exist.
                    if (values.length > 14) {
                        int tdid = Integer.parseInt(values[0]);
                        ThreadInfo threadInfo = new ThreadInfo();
                        threadInfo.date = curDate;
                        threadInfo.tname = tname != null ? tname : values[1];
                        threadInfo.utime = Integer.parseInt(values[13]);
                        threadInfo.stime = Integer.parseInt(values[14]);

                        List<ThreadInfo> tdList = sTdRunningInfoMap.get(tdid);
                        if (tdList == null) {
                            tdList = new ArrayList<ThreadInfo>();
                            sTdRunningInfoMap.put(tdid, tdList);
                        }
                        tdList.add(threadInfo);
                        if (tdList.size() >= 30) {
                            needDump = true;
                        }
                    }
                }
                reader.close();
                br.close();

                // Task directory names are numeric thread ids.
                keySet.remove(Integer.parseInt(tid));
            }

            for (Integer tdid : keySet) {
                // put replaces any list left under the same id from an earlier round.
                sTdDiedInfoMap.put(tdid, sTdRunningInfoMap.get(tdid));
                sTdRunningInfoMap.remove(tdid);
            }

            // Each row is the first sample in full (date, id, name, utime, stime) followed by the
            // later samples as tab-separated utime/stime pairs, e.g. "<date> 123 (main) 40 12\t45
            // 13\t50 13\t".
            if (needDump) {
                writer = new FileOutputStream(sDumpFile, true);
                writerChannel = writer.getChannel();
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("**************************==Start==******************************\n");
                for (Entry<Integer, List<ThreadInfo>> entry : sTdRunningInfoMap.entrySet()) {
                    int tid = entry.getKey();
                    List<ThreadInfo> tdList = entry.getValue();
                    ThreadInfo info = tdList.remove(0);
                    stringBuffer.append(formatLogDate(info.date)).append(LOG_ITEM_SEPARATOR);
                    stringBuffer.append(tid).append(LOG_ITEM_SEPARATOR);
                    stringBuffer.append(info.tname).append(LOG_ITEM_SEPARATOR);
                    stringBuffer.append(info.utime).append(LOG_ITEM_SEPARATOR);
                    stringBuffer.append(info.stime).append("\t");
                    for (ThreadInfo info1 : tdList) {
                        stringBuffer.append(info1.utime).append(LOG_ITEM_SEPARATOR);
                        stringBuffer.append(info1.stime).append("\t");
                    }
                    stringBuffer.append("\n");
                }
                stringBuffer.append("======================**DiedThreads**===============================\n");
                for (Entry<Integer, List<ThreadInfo>> entry : sTdDiedInfoMap.entrySet()) {
                    Integer tid = entry.getKey();
                    List<ThreadInfo> tdList = entry.getValue();
                    ThreadInfo info = tdList.remove(0);
                    stringBuffer.append(formatLogDate(info.date)).append(LOG_ITEM_SEPARATOR);
                    stringBuffer.append(tid).append(LOG_ITEM_SEPARATOR);
                    stringBuffer.append(info.tname).append(LOG_ITEM_SEPARATOR);
                    stringBuffer.append(info.utime).append(LOG_ITEM_SEPARATOR);
                    stringBuffer.append(info.stime).append("\t");
                    for (ThreadInfo info1 : tdList) {
                        stringBuffer.append(info1.utime).append(LOG_ITEM_SEPARATOR);
                        stringBuffer.append(info1.stime).append("\t");
                    }
                    stringBuffer.append("\n");
                }
                // Clearing both maps resets the 30-sample count for every thread.
                sTdRunningInfoMap.clear();
                sTdDiedInfoMap.clear();

                // The channel may write only part of the buffer per call, so the loop repeats
                // until nothing remains.
                byte[] bytes = stringBuffer.toString().getBytes();
                ByteBuffer bb = ByteBuffer.allocate(bytes.length);
                bb.clear();
                bb.put(bytes);
                bb.flip();
                while (bb.hasRemaining()) {
                    writerChannel.write(bb);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
                if (writerChannel != null) {
                    writerChannel.close();
                }
                if (reader != null) {
                    reader.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only top-level entries whose names parse as old dates are deleted; names that do not parse
     * as yyyy-MM-dd are kept.
     */
    private static void clearLogs() {
        File file = new File(sLogPathDir);
        if (file.isDirectory()) {
            File[] allFiles = file.listFiles();
            if (allFiles != null) {
                for (File logFile : allFiles) {
                    String fileName = logFile.getName();
                    if (isExpired(fileName)) {
                        if (logFile.isDirectory()) {
                            deleteDir(logFile);
                        } else {
                            logFile.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * The parsed date is midnight of that day, compared with now minus two days. At 10:00 on day D
     * the cutoff is D-2 10:00, so D-2's directory is deleted and D-1's is kept. parse reads only a
     * leading yyyy-MM-dd and ignores the rest.
     */
    private static boolean isExpired(String fileName) {
        String dateStr = fileName;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -2);
        Date expiredDate = calendar.getTime();
        boolean canDel = false;
        try {
            Date createDate = new SimpleDateFormat("yyyy-MM-dd").parse(dateStr);
            canDel = createDate.before(expiredDate);
        } catch (ParseException e) {
            // ignore
        }

        return canDel;
    }

    /**
     * 把 Runnable 运行的日志写到文件里面
     */
    private static void writeInfoToFile() {
        FileOutputStream writer = null;
        FileChannel writerChannel = null;
        try {
            writer = new FileOutputStream(sInfoFile, true);
        } catch (Exception e) {
            DoraemonLog.e("ThreadStatistic", Log.getStackTraceString(e));
            return;
        }

        try {
            writerChannel = writer.getChannel();
            StringBuffer stringBuffer = new StringBuffer();
            synchronized (sLogs) {
                for (String log : sLogs) {
                    stringBuffer.append(log);
                }
                sLogs.clear();
            }

            byte[] bytes = stringBuffer.toString().getBytes();
            ByteBuffer bb = ByteBuffer.allocate(bytes.length);
            bb.clear();
            bb.put(bytes);
            bb.flip();
            while (bb.hasRemaining()) {
                writerChannel.write(bb);
            }
        } catch (Exception e) {
            DoraemonLog.e("ThreadStatistic", "writeInfoToFile:: " + Log.getStackTraceString(e));
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
                if (writerChannel != null) {
                    writerChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens without append, truncating the file, so it holds only the latest snapshot: a timestamp
     * line, then one "label count totalMs" line per label.
     */
    private static void writeStatisticToFile() {
        FileOutputStream writer = null;
        FileChannel writerChannel = null;
        try {
            writer = new FileOutputStream(sStatisticFile);
        } catch (Exception e) {
            DoraemonLog.e("ThreadStatistic", Log.getStackTraceString(e));
            return;
        }

        try {
            writerChannel = writer.getChannel();
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(formatLogDate(new Date())).append("\n");
            synchronized (sLogMap) {
                Iterator<Entry<String, RunnableInfo>> iter = sLogMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Entry<String, RunnableInfo> entry = iter.next();
                    String name = entry.getKey();
                    RunnableInfo info = entry.getValue();
                    stringBuffer.append(name).append(LOG_ITEM_SEPARATOR);
                    stringBuffer.append(info.count).append(LOG_ITEM_SEPARATOR);
                    stringBuffer.append(info.duration).append("\n");
                }
            }

            byte[] bytes = stringBuffer.toString().getBytes();
            ByteBuffer bb = ByteBuffer.allocate(bytes.length);
            bb.clear();
            bb.put(bytes);
            bb.flip();
            while (bb.hasRemaining()) {
                writerChannel.write(bb);
            }
        } catch (Exception e) {
            DoraemonLog.e("ThreadStatistic", "writeStatisticToFile:: " + Log.getStackTraceString(e));
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
                if (writerChannel != null) {
                    writerChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes children depth-first before the directory itself, and returns false at the first
     * child that cannot be deleted.
     */
    private static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }
}
