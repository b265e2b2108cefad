/*
 * Writes tagged log lines to per-uid, per-day files, on external storage or on internal storage
 * when external media isn't mounted, and keeps those files bounded in size and age. Callers first
 * get the singleton with getInstance, then call init, which builds the worker pool, picks the
 * storage mode and arms a daily midnight alarm; after that they write through the static log or
 * logWithUid. Each write is queued on the pool and runs under the instance lock: it opens the file
 * in append mode, truncates it once it passes 2 MB, appends one line and closes it again. Both
 * init and the alarm's receiver queue cleanupTask, which deletes expired files and gzips earlier
 * days' plain logs, and release undoes what init set up.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

/**
 * 文件日志
 * 
 *
 */
public class FileLogger2 {

    /** 日志外部存储路径 */
    public static String externalLogDir;

    /** 日志内部存储路径 */
    public static String internalLogDir;

    /** 按标签统计的错误次数 */
    public static Map<String, Integer> errorCounts;

    /** 最近一次记录错误的时间 */
    public static Long lastErrorTime = 0L;;

    /** 发生错误的累计次数 */
    public static Long errorTotal = 0L;

    /** 日志文件大小 */
    private static final int MAX_FILE_SIZE = 2 * 1024 * 1024;

    /**
     * Set by the first getInstance call; until then the static log method silently drops every
     * entry.
     */
    private static volatile FileLogger2 instance;

    /**
     * The same action string is used by the alarm's PendingIntent, the receiver's filter and the
     * cancel in release; they must stay equal for release to cancel the alarm that was set.
     */
    private static String switchLogAction = "SWITCH_LOG_FILE_ACTION";

    /**
     * When true, writeLogEntry counts "[E]" entries per non-empty tag into errorCounts and updates
     * lastErrorTime.
     */
    public static boolean countErrors = false;
    /** 输出的文件流 */
    private FileOutputStream logStream;

    private CleanupReceiver receiver;

    /**
     * Used when a caller passes a null or empty uid; if this is also empty, the entry is dropped.
     */
    private String defaultUid;

    /**
     * Created in init; if a write arrives before that, writeLogEntry catches the resulting
     * NullPointerException and only logs it to logcat.
     */
    private ExecutorService executor;

    private final int MODE_EXTERNAL = 0;

    private final int MODE_INTERNAL = 1;

    /**
     * Selects the directory for paths, for cleanup and for the expiry window; init sets it from
     * getStorageMode.
     */
    private int storageMode = MODE_EXTERNAL;

    private final int maxThreads = 4;

    private SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The first 10 characters of this pattern are the yyyy-MM-dd day, which is used to match
     * today's files and to skip them during compression.
     */
    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd-HHmmss-SSS");

    private Context context;

    /**
     * Takes the same lock as the writers, so no write is in progress while the stream is closed
     * and files are deleted or compressed; any exception is only printed.
     */
    private Runnable cleanupTask = new Runnable() {
        public void run() {
            try {
                synchronized (FileLogger2.this) {
                    if (logStream != null) {
                        logStream.close();
                        logStream = null;
                    }
                    cleanOldLogs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only stores the context and derives both directory paths; nothing is created until init.
     */
    private FileLogger2(Context context) {
    	this.context = context;
    	externalLogDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/files/log";
    	internalLogDir = "/data/data/" + context.getPackageName() + File.separator + "log";
    }

    /**
     * Double-checked lazy singleton: only the first caller's context is kept, and later arguments
     * are ignored.
     */
    public static FileLogger2 getInstance(Context context) {
        if (instance == null) {
            synchronized (FileLogger2.class) {
                if (instance == null) {
                    instance = new FileLogger2(context);
                }
            }
        }

        return instance;
    }

    public void setDefaultUid(String uid) {
        this.defaultUid = uid;
    }

    /**
     * Passes an empty uid, so defaultUid always applies; note that value becomes the message and
     * TAG becomes the tag in the reordered call.
     */
    public static void log(String type, String TAG, String value, Throwable t, String filename) {
        if (instance != null) {
            instance.logWithUid("", type, value, TAG, t, filename);
        }
    }

    /**
     * Drops entries with no usable uid or an empty message; otherwise the write is only queued,
     * and nothing reaches the file before this returns.
     */
    public void logWithUid(String uid, String type, String message, String tag, Throwable throwable, String filename) {
        if (uid == null || "".equals(uid)) {
            uid = defaultUid;
        }

        if (uid == null || "".equals(uid)) {
            // ignore
            return;
        }

        if (message == null || "".equals(message)) {
            // ignore
            return;
        }

        writeLogEntry(uid, tag, type, message, throwable, filename);
    }

    /**
     * With an unbounded LinkedBlockingQueue, the pool never grows past its 4 core threads, and the
     * handler, which runs the task on a fresh thread, is reached only after shutdown.
     */
    public void init(String uid) {
        executor = new ThreadPoolExecutor(maxThreads, maxThreads * Runtime.getRuntime().availableProcessors(), 0, TimeUnit.MILLISECONDS,
                                          new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {

                                              @Override
                                              public Thread newThread(Runnable r) {
                                                  return new Thread(r, "FILE_LOGGER_THREAD");
                                              }
                                          }, new RejectedExecutionHandler() {

                                              @Override
                                              public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                                                  new Thread(r, "FILE_LOGGER_REJECT_THREAD").start();
                                              }
                                          });

        // Returns the external directory when media is mounted (null if it can't be created),
        // otherwise the internal one.
        File dir = ensureLogDir();
        storageMode = getStorageMode();
        // Cleanup is queued at startup only when the directory holds more than 7 entries (2 in
        // internal mode); for example, 8 external files trigger it and 7 do not.
        int count = 7;

        if (storageMode == MODE_INTERNAL) {
            count = 2;
        }

        if (dir != null) {
            File[] files = dir.listFiles();

            // listFiles returns null on an I/O error; returning here also skips
            // registerSwitchAlarm and the defaultUid assignment.
            if (files == null) {
                return;
            }

            if (files.length > count) {
                executor.execute(cleanupTask);
            }
        }

        registerSwitchAlarm();
        defaultUid = uid;
    }

    /**
     * Returns 1 (internal) for any external state other than MEDIA_MOUNTED, otherwise 0; the
     * values match MODE_INTERNAL and MODE_EXTERNAL.
     */
    public int getStorageMode() {
        int mode = 0;

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mode = 1;
        }

        return mode;
    }

    /**
     * The calendar moves one day ahead and zeroes the hour, minute and second, so the first alarm
     * fires at the next local midnight (current milliseconds kept), then repeats every 24 hours.
     */
    private void registerSwitchAlarm() {
        IntentFilter logTaskFilter = new IntentFilter();
        logTaskFilter.addAction(switchLogAction);
        receiver = new CleanupReceiver();
        context.registerReceiver(receiver, logTaskFilter);
        Intent intent = new Intent(switchLogAction);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), 24 * 60 * 60 * 1000l, sender);
    }

    /**
     * Returns the first matching name in listFiles order, so today's file for a uid and suffix is
     * reused across writes; returns null if the directory is missing or nothing matches.
     */
    private String findExistingLogFile(String firdir, final String uid, final String filename) {
        File dir = new File(firdir);

        if (dir.isDirectory()) {
            Date date = new Date();
            String dateString = fileNameFormat.format(date).substring(0, 10);

            FilenameFilter fileFilter = new FilenameFilter() {
                public boolean accept(File parent, String name) {
                    // For example, uid "u1" and suffix "err" accept "u1_<today>-HHmmss-SSS.err";
                    // its gzipped form ending in ".err.gz" fails endsWith and is never reopened.
                    if (name.startsWith(uid + "_" + dateString) && name.endsWith("." + filename)) {
                        return true;
                    }

                    return false;
                }
            };

            File[] files = dir.listFiles(fileFilter);

            if (files != null) {
                for (File file : files) {
                    return file.getName();
                }
            }
        }

        return null;
    }

    /**
     * Builds a fresh name uid_yyyy-MM-dd-HHmmss-SSS.suffix and uses it only when forceNew is set
     * or no file for today exists; the suffix falls back to "err".
     */
    public String getLogFilePath(String uid, boolean forceNew, String filename) {
        String f;

        if (filename == null || "".equals(filename)) {
            filename = "err";
        }

        f = uid + "_" + fileNameFormat.format(new Date()) + "." + filename;
        String path;

        if (storageMode == MODE_INTERNAL) {
            String name = findExistingLogFile(internalLogDir, uid, filename);

            if ((name != null) && !"".equals(name) && !forceNew) {
                f = name;
            }

            path = internalLogDir + File.separator + f;
        } else {
            String name = findExistingLogFile(externalLogDir, uid, filename);

            if ((name != null) && !"".equals(name) && !forceNew) {
                f = name;
            }

            path = externalLogDir + File.separator + f;
        }

        return path;
    }

    /**
     * Handles each file by its name's date part: expired files are deleted, plain files from
     * earlier days are gzipped, and today's files are left alone. Gzipped names still carry the
     * date before their first dot, so they expire too. A name that fails to parse is not expired
     * and, lacking today's date, is compressed.
     */
    public void cleanOldLogs() {
        File logDir;

        if (storageMode == MODE_EXTERNAL) {
            logDir = new File(externalLogDir);
        } else {
            logDir = new File(internalLogDir);
        }

        if (logDir.isDirectory()) {
            File[] files = logDir.listFiles();

            if (files != null) {
                for (File file : files) {
                    String name = file.getName();
                    String dateTime = getDatePart(name);

                    if (isExpired(dateTime)) {
                        // 过期日志文件删除
                        file.delete();
                    } else if (!name.endsWith(".gz")) {
                        Date date = new Date();
                        String dateString = fileNameFormat.format(date).substring(0, 10);

                        // Today's files keep being appended to, so only date parts that don't
                        // contain today's yyyy-MM-dd are compressed.
                        if (dateTime.indexOf(dateString) == -1) {
                            // 非当天的日志压缩
                            String path = file.getAbsolutePath();
                            String zipPath = path + ".gz";

                            try {
                                // The original is deleted only after gzip succeeds; on an
                                // IOException it stays plain and is tried again at the next
                                // cleanup.
                                gzipFile(path, zipPath);
                                file.delete();
                            } catch (IOException e) {
                            	e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Always creates the internal directory, retrying mkdirs once, then switches to the external
     * directory when media is mounted. It returns the external directory in that case (null if it
     * can't be created), otherwise the internal one.
     */
    private File ensureLogDir() {
        File logDir = new File(internalLogDir);

        if (!logDir.isDirectory()) {
            boolean ok = logDir.mkdirs();

            if (!ok) {
                logDir.mkdirs();
            }
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            logDir = new File(externalLogDir);

            if (!logDir.isDirectory()) {
                boolean ok = logDir.mkdirs();

                if (!ok) {
                    logDir = null;
                }
            }
        }

        return logDir;
    }

    /**
     * The cutoff is now minus 6 days (2 internal), to the millisecond: a file stamped 7 days ago
     * expires and one from 5 days ago is kept. A ParseException counts as not expired.
     */
    public boolean isExpired(String dateTime) {
        Calendar c = Calendar.getInstance();
        int days = 6;

        if (storageMode == MODE_INTERNAL) {
            days = 2;
        }

        c.add(Calendar.DATE, days * -1);

        Date expired = c.getTime();

        try {
            Date date = fileNameFormat.parse(dateTime);

            return date.before(expired);
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Rolls today's file: its lines after the first 2000 go into a brand-new file (forceNew),
     * logStream is reassigned to that file, and the old file is deleted. It runs inside
     * writeLogEntry's lock, and the writer continues on the new stream.
     */
    private void truncateLogFile(String uid, String filename) {
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        try {
            String path = getLogFilePath(uid, false, filename);
            File file = new File(path);

            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);

            String line = null;

            // 丢弃前2000行日志，其余内容写入新文件
            int index = 0;
            // The whole remainder is buffered in memory before it is written.
            int skipLines = 2000;
            StringBuilder sb = new StringBuilder();

            while ((line = br.readLine()) != null) {
                if (index < skipLines) {
                    index++;
                    continue;
                } else {
                    sb.append(line).append("\n");
                }
            }

            byte[] buffer = sb.toString().getBytes();
            ByteBuffer bbf = ByteBuffer.allocate(buffer.length);

            bbf.clear();
            bbf.put(buffer);
            bbf.flip();
            // Closes the stream writeLogEntry opened before the field is pointed at the new file.
            logStream.close();
            logStream = new FileOutputStream(getLogFilePath(uid, true, filename), true);

            while (bbf.hasRemaining()) {
                logStream.getChannel().write(bbf);
            }

            file.delete();
        } catch (IOException e) {
            LogUtil.error("LogService", e.getMessage());
        } finally {
            try {
                fis.close();
                isr.close();
                br.close();
            } catch (IOException e) {
                LogUtil.error("LogService", e.getMessage());
            }
        }
    }

    /**
     * Counters are cleared only when a stream is open; with no stream, nothing is reset.
     */
    public void reset() {
        synchronized (this) {
            if (logStream != null) {
                errorTotal = 0L;
                lastErrorTime = 0L;

                if (errorCounts != null) {
                    errorCounts.clear();
                }

                try {
                    logStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                logStream = null;
            }
        }
    }

    /**
     * logStream is a shared field used by several pool threads, so the lock on this instance
     * serializes every write with truncation and cleanup. Each task reopens the file by path, so a
     * roll-over or a date change takes effect on the next entry.
     */
    private void writeLogEntry(final String uid, final String tag, final String type, final String msg, final Throwable tr, final String filename) {
        Runnable command = new Runnable() {
            public void run() {
                synchronized (FileLogger2.this) {
                    FileChannel writerChannel = null;

                    try {
                        logStream = new FileOutputStream(getLogFilePath(uid, false, filename), true);
                    } catch (Exception e) {
                        String error = Log.getStackTraceString(e);

                        LogUtil.error("LogService", error);

                        return;
                    }

                    try {
                        writerChannel = logStream.getChannel();

                        // Size is checked before appending, so a file can exceed 2 MB by one entry
                        // before the next write rolls it.
                        if (writerChannel.size() > MAX_FILE_SIZE) {
                        	writerChannel.close();
                        	truncateLogFile(uid, filename);
                        	// Takes the channel of the new stream that truncateLogFile installed.
                        	writerChannel = logStream.getChannel();
                        }

                        // Produces lines such as "yyyy-MM-dd HH:mm:ss: [E] Net timeout
                        // IOException"; only the throwable's simple class name is written, not its
                        // trace.
                        StringBuilder content = new StringBuilder(timestampFormat.format(new Date()));
                        content.append(": ").append(type).append(" ").append(tag);
                        content.append(" ").append(msg);
                        if (tr != null) {
                            content.append(" ").append(tr.getClass().getSimpleName());
                        }
                        content.append("\n");

                        byte[] buffer = content.toString().getBytes();
                        ByteBuffer bbf = ByteBuffer.allocate(buffer.length);

                        bbf.clear();
                        bbf.put(buffer);
                        bbf.flip();

                        while (bbf.hasRemaining()) {
                            writerChannel.write(bbf);
                        }

                        // The map is created lazily with a first count of 1; later entries
                        // increment per tag, with a missing tag starting from 0.
                        if (countErrors && "[E]".equals(type) && (tag != null) && !"".equals(tag)) {
                            if (errorCounts == null) {
                                errorCounts = new HashMap<String, Integer>();
                                errorCounts.put(tag, 1);
                            } else {
                                Integer count = errorCounts.get(tag);

                                if (count == null) {
                                    count = 0;
                                }

                                errorCounts.put(tag, count + 1);
                            }

                            lastErrorTime = System.currentTimeMillis();
                        }
                    } catch (Exception e) {
                        String error = Log.getStackTraceString(e);

                        LogUtil.error("LogService", error);
                    } finally {
                        try {
                            if (logStream != null) {
                                logStream.close();
                            }

                            if (writerChannel != null) {
                                writerChannel.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        try {
            executor.execute(command);
        } catch (RejectedExecutionException e) {
            // ignore
        } catch (NullPointerException e) {
            LogUtil.error("LogService", "Runnable command is null");
        }
    }

    /**
     * Returns the text between the first underscore and the first dot: "u1_<stamp>.err" and
     * "u1_<stamp>.err.gz" both give "<stamp>".
     */
    private String getDatePart(String name) {
        name = name.substring(0, name.indexOf("."));
        return name.substring(name.indexOf("_") + 1);
    }

    /**
     * Shutdown lets already-queued writes finish; the cancel works because it builds an equal
     * PendingIntent, and unregisterReceiver expects the receiver that init registered.
     */
    public void release() {
        if (logStream != null) {
            try {
                logStream.close();
            } catch (IOException e) {
            	e.printStackTrace();
            }

            logStream = null;
        }

        if (executor != null) {
            executor.shutdown();
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(switchLogAction);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        am.cancel(sender);
        context.unregisterReceiver(receiver);
    }

    /**
     * Copies in 1 KB chunks into a new gzip file at zipPath, overwriting any existing one; finish
     * writes the gzip trailer before the streams are closed.
     */
    public static void gzipFile(String path, String zipPath) throws IOException {
        FileInputStream is = new FileInputStream(path);
        FileOutputStream os = new FileOutputStream(zipPath);
        GZIPOutputStream gos = new GZIPOutputStream(os);

        byte[] buffer = new byte[1024];
        int count = 0;

        while ((count = is.read(buffer, 0, 1024)) != -1) {
            gos.write(buffer, 0, count);
        }

        gos.finish();
        gos.flush();
        gos.close();
        is.close();
        os.flush();
        os.close();
    }

    /**
     * Inner class so that it can reach the shared executor and cleanupTask; it ignores any action
     * other than the alarm's.
     */
    class CleanupReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (switchLogAction.equals(action)) {
                executor.execute(cleanupTask);
            }
        }
    }
}
