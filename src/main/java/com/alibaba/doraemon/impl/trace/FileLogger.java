/*
 * Writes per-group trace log files on a background pool thread, keeps them within size and age
 * limits, and gzips them for upload. getFileLogger hands out one cached instance per group, and
 * init must have supplied an application context first. The constructor calls createStorageDir,
 * which picks external or internal storage and sets the directory every other method reads. Each
 * instance owns one append stream per log type, opened lazily and shared by traceLog,
 * reduceFileSize and the packing task, all of which touch it only while holding the instance's
 * monitor. Files are named group_timestamp.type, and the day part of that timestamp drives file
 * reuse, packing, deletion and upload matching.
 */
package com.alibaba.doraemon.impl.trace;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.Priority;
import com.alibaba.doraemon.threadpool.Thread;
import com.alibaba.doraemon.trace.TraceUploader;
import com.alibaba.doraemon.utils.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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
import java.util.concurrent.RejectedExecutionException;
import java.util.zip.GZIPOutputStream;

public class FileLogger {
    private static final String TAG = FileLogger.class.getSimpleName();
    private static final String LOGFILE_PACKED_TIME = "doraemon_log_packed_time";
    private static final char LOG_ITEM_SEPARATOR = (char)1;
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long LOGFILE_PACKED_INTERVAL = 24 * 60 * 60 * 1000;
    private static final int SDCARD_TYPE = 0;
    private static final int MEMORY_TYPE = 1;
    /**
     * 5 × 1024 × 1024 = 5,242,880 bytes; a file past this size is trimmed before the next write.
     */
    private static final int LOG_FILE_MAX_SIZE = 5 * 1024 * 1024;

    public static final int FILE_TYPE_INFO = 0;
    public static final int FILE_TYPE_ERROR = 1;

    /**
     * Indexed by FILE_TYPE_INFO and FILE_TYPE_ERROR; each name becomes the suffix after the first
     * dot of a log file name.
     */
    public static final String[] sFileNames = {"trace_info.log", "trace_error.log"};

    /**
     * Guarded by the class lock taken in getFileLogger.
     */
    private static final Map<String, FileLogger> cache = new HashMap<String, FileLogger>();

    /**
     * Set by init; the constructor throws while it is still null.
     */
    private static Context sContext = null;

    private int mStorageType = SDCARD_TYPE;
    private String mStorageDir = null;
    private String mGroupName = null;

    /**
     * The first 10 characters of a formatted stamp are the yyyy-MM-dd day, which
     * getExistLogFileName, packLogFiles and uploadLogFile match on.
     */
    private SimpleDateFormat mFileNameSdf = new SimpleDateFormat("yyyy-MM-dd-HHmmss-SSS");

    /**
     * Holds one lazily opened append stream per entry of sFileNames, read and replaced only under
     * this instance's monitor.
     */
    private FileOutputStream[] mFileOutputStream = new FileOutputStream[sFileNames.length];

    private FileLogger(String groupName) {
        if (sContext == null) {
            throw new RuntimeException("FileLogger is not inited ! Pleased init !");
        }
        mGroupName = groupName;

        int maxLogFileNum = 7;
        if (mStorageType == MEMORY_TYPE) {
            maxLogFileNum = 2;
        }

        // createStorageDir must run here, because it sets mStorageDir, which every later file
        // operation builds paths from.
        File file = createStorageDir();
        if (file != null) {
            File[] fileList = file.listFiles();
            if (fileList != null && fileList.length > maxLogFileNum) {
                Thread pool = (com.alibaba.doraemon.threadpool.Thread) Doraemon.getArtifact("THREAD");
                // LogFilePackedTask is an instance field initializer, and those run before the
                // constructor body, so it is already set here.
                pool.start(LogFilePackedTask);
            }
        }
    }

    public static synchronized FileLogger getFileLogger(String groupName) {
        // A null or empty name maps to _default, so all such callers share one logger.
        if (TextUtils.isEmpty(groupName)) {
            groupName = "_default";
        }
        FileLogger logger = cache.get(groupName);
        if (logger == null) {
            logger = new FileLogger(groupName);
            cache.put(groupName, logger);
        }
        return logger;
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Gzips the source into zipFileName in 1024-byte chunks; the source file is left in place for
     * the caller to delete.
     */
    private static void compress(String srcPathName, String zipFileName) throws IOException {
        FileInputStream is = new FileInputStream(srcPathName);
        FileOutputStream os = new FileOutputStream(zipFileName);
        GZIPOutputStream gos = new GZIPOutputStream(os);
        byte data[] = new byte[1024];
        int count;
        while ((count = is.read(data, 0, 1024)) != -1) {
            gos.write(data, 0, count);
        }
        gos.finish();
        gos.flush();
        gos.close();
        is.close();
        os.flush();
        os.close();
    }

    public void traceLog(final String content, final int fileType) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Holding the instance monitor serializes writes with reduceFileSize and the
                // packing task, which both close or replace the shared streams.
                synchronized (FileLogger.this) {
                    FileChannel fileChannel = null;
                    try {
                        fileChannel = getLogFileWriter(fileType).getChannel();
                        // LogFilePackedTask closes the streams without clearing their slots, so a
                        // closed channel here means the cached stream must be dropped and a fresh
                        // one opened.
                        if (!fileChannel.isOpen()) {
                            if (mFileOutputStream[fileType] != null) {
                                mFileOutputStream[fileType].close();
                                mFileOutputStream[fileType] = null;
                            }
                            fileChannel = getLogFileWriter(fileType).getChannel();
                        }

                        // The size check runs before the write, so a file can pass the limit by
                        // one entry.
                        if (fileChannel.size() > LOG_FILE_MAX_SIZE) {
                            fileChannel.close();
                            reduceFileSize(fileType);
                            fileChannel = getLogFileWriter(fileType).getChannel();
                        }

                        // content is written as is, encoded with the platform default charset; no
                        // line ending is added here.
                        byte[] bytes = content.getBytes();
                        ByteBuffer bb = ByteBuffer.allocate(bytes.length);
                        bb.clear();
                        bb.put(bytes);
                        bb.flip();

                        // A channel write may take only part of the buffer, so the loop repeats
                        // until all of it is written.
                        while (bb.hasRemaining()) {
                            fileChannel.write(bb);
                        }

                        long curTime = System.currentTimeMillis();
                        long lastPackedTime = getLastPackedTime();
                        // The stored time is updated before the pack task runs, so a failed pack
                        // is not retried for another day. The preference key is the same for every
                        // group, so a pack started by one logger also postpones the check for all
                        // the others.
                        if (curTime - lastPackedTime > LOGFILE_PACKED_INTERVAL) {
                            setLastPackedTime(curTime);
                            com.alibaba.doraemon.threadpool.Thread pool = (com.alibaba.doraemon.threadpool.Thread) Doraemon.getArtifact("THREAD");
                            pool.start(LogFilePackedTask);
                        }
                    } catch (Exception e) {
                        // The stream slot is cleared so that the next call opens the file anew
                        // instead of reusing the broken stream.
                        try {
                            if (mFileOutputStream[fileType] != null) {
                                mFileOutputStream[fileType].close();
                                mFileOutputStream[fileType] = null;
                            }
                            if (fileChannel != null)
                                fileChannel.close();
                        } catch (IOException ioe) {
                            DoraemonLog.e(TAG, Log.getStackTraceString(e));
                        }
                        DoraemonLog.e(TAG, Log.getStackTraceString(e));
                    }
                }
            }
        };

        try {
            Thread pool = (Thread) Doraemon.getArtifact("THREAD");
            // Each write runs in the FileLogger group at low priority.
            pool.addThread2Group(TAG);
            pool.setPriority(Priority.LOW);
            pool.start(r);
        } catch (RejectedExecutionException re) {
            DoraemonLog.e(TAG, Log.getStackTraceString(re));
        } catch (NullPointerException ne) {
            DoraemonLog.e(TAG, Log.getStackTraceString(ne));
        }
    }

    public void uploadLogFile(final String dateString, final int level, final TraceUploader uploader) {
        // With no group or no day to match, nothing is uploaded.
        if (TextUtils.isEmpty(mGroupName) || TextUtils.isEmpty(dateString)) {
            return;
        }

        int fileType;
        // Android log levels order VERBOSE < DEBUG < INFO < WARN < ERROR, so INFO and below read
        // trace_info.log. For example, Log.WARN (5) reads trace_error.log.
        if (level <= Log.INFO) {
            fileType = FILE_TYPE_INFO;
        } else {
            fileType = FILE_TYPE_ERROR;
        }

        final String fileName = sFileNames[fileType];

        Thread queueThread = (Thread) Doraemon.getArtifact("THREAD");
        queueThread.start(new Runnable() {
            @Override
            public void run() {
                File logFileDir = createStorageDir();
                if (logFileDir != null) {
                    File[] fileList = logFileDir.listFiles();
                    for (File file : fileList) {
                        // Each file is handled in its own try, so one bad name or failed upload
                        // does not stop the rest.
                        try {
                            String totalName = file.getName();
                            // Matches both plain files and files already gzipped by packLogFiles,
                            // which appends .gz to the full name.
                            if (totalName.endsWith("." + fileName)
                                    || totalName.endsWith("." + fileName + ".gz")) {
                                // For a name like grp_<stamp>.trace_info.log, sep is the last
                                // underscore before the first dot. So groupName is grp, and time
                                // is the first 10 characters of the stamp, its yyyy-MM-dd day;
                                // dateString must use that same form to match.
                                String dateName = totalName.substring(totalName.indexOf(".") + 1);
                                int sep = totalName.substring(0, totalName.indexOf(".")).lastIndexOf("_");
                                String groupName = totalName.substring(0, sep);
                                String time = totalName.substring(sep + 1, sep + 11);
                                if (groupName.equals(mGroupName) && dateString.equals(time)) {
                                    File zipFile = file;
                                    if (!dateName.endsWith("gz")) {
                                        // 对tlog文件进行压缩
                                        String zipName = logFileDir + File.separator
                                                + totalName.substring(0, totalName.indexOf("."))
                                                + ".gz";
                                        // The gzip is named group_stamp.gz without the type
                                        // suffix, so later upload passes do not match it; an older
                                        // gzip with the same name is removed first, and the plain
                                        // log stays in place.
                                        File tmpFile = new File(zipName);
                                        if (tmpFile.exists()) {
                                            tmpFile.delete();
                                        }
                                        // The file is copied under the monitor so the copy is
                                        // never taken mid-write; compression then works on the
                                        // copy without blocking logging.
                                        File copyFile = new File(zipName + "copy");
                                        synchronized (FileLogger.this) {
                                            FileUtil.copyFile(file, copyFile);
                                        }
                                        compress(copyFile.getAbsolutePath(), zipName);
                                        copyFile.delete();
                                        zipFile = new File(zipName);
                                        if (uploader != null) {
                                            uploader.uploadFile(mGroupName, level, zipFile);
                                        }
                                    } else {
                                        if (uploader != null) {
                                            uploader.uploadFile(mGroupName, level, zipFile);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Finds today's file for this group and type: the name must start with group_ plus today's
     * yyyy-MM-dd and end with the type suffix. If several match, the first in listFiles order
     * wins; null means none exists.
     */
    private String getExistLogFileName(final int fileType) {
        File file = new File(mStorageDir);
        if (file.isDirectory()) {
            final String dateString = mFileNameSdf.format(new Date()).substring(0, 10);
            File[] fileList = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.startsWith(mGroupName + "_" + dateString)
                            && filename.endsWith("." + sFileNames[fileType]);
                }
            });
            if (fileList != null && fileList.length > 0) {
                return fileList[0].getName();
            }
        }
        return null;
    }

    private String getLogFileName(final int fileType) {
        // Reusing today's file keeps all of a day's entries for one type in a single file.
        // Otherwise a new name like grp_yyyy-MM-dd-HHmmss-SSS.trace_info.log is built from the
        // current time.
        StringBuilder logFileName = new StringBuilder(mStorageDir).append(File.separator);
        String existName = getExistLogFileName(fileType);
        if (!TextUtils.isEmpty(existName)) {
            logFileName.append(existName);
        } else {
            logFileName.append(mGroupName).append("_")
                    .append(mFileNameSdf.format(new Date()))
                    .append(".").append(sFileNames[fileType]).toString();
        }
        return logFileName.toString();
    }

    /**
     * Opens the file in append mode so entries add to an existing file. Callers hold the instance
     * monitor, because the slot is shared.
     */
    private FileOutputStream getLogFileWriter(int fileType) throws FileNotFoundException {
        if (mFileOutputStream[fileType] == null) {
            String fileName = getLogFileName(fileType);
            mFileOutputStream[fileType] = new FileOutputStream(fileName, true);
        }

        return mFileOutputStream[fileType];
    }

    /**
     * Closes every open stream before packing so that no file is compressed while it is being
     * written. The slots keep the closed streams, which traceLog detects and replaces.
     */
    private Runnable LogFilePackedTask = new Runnable() {
        @Override
        public void run() {
            try {
                synchronized (FileLogger.this) {
                    for (FileOutputStream fileOutputStream : mFileOutputStream) {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    }
                    packLogFiles();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Deletes files older than the keep window and gzips any other plain file whose stamp is not
     * from today, deleting the original after a successful compress.
     */
    private void packLogFiles() {
        File file = new File(mStorageDir);
        if (file.isDirectory()) {
            File[] fileList = file.listFiles();
            if (fileList != null) {
                for (File logFile : fileList) {
                    String fileName = logFile.getName();
                    String dateInfo = getDateInfoFromFileName(fileName);
                    // Names whose stamp does not parse are never deleted, since isNeedDel returns
                    // false for them.
                    if (isNeedDel(dateInfo)) {
                        logFile.delete();
                        continue;
                    }
                    if (!fileName.endsWith(".gz")) {
                        String currentDateString = mFileNameSdf.format(new Date()).substring(0, 10);
                        // Today's file is skipped because it may still be open for writing.
                        if (dateInfo.indexOf(currentDateString) == -1) {
                            String srcName = logFile.getAbsolutePath();
                            String zipName = srcName + ".gz";
                            try {
                                compress(srcName, zipName);
                                logFile.delete();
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
     * Prefers <external>/Android/data/<package>/files/trace/<group> when external storage is
     * mounted, and otherwise uses <files dir>/data/trace/<group>. Sets mStorageDir and
     * mStorageType as side effects. Returns null if neither directory exists or can be created,
     * and mStorageDir then still holds the internal path.
     */
    private File createStorageDir() {
        File file = null;
        boolean sdCardExisted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExisted ) {
            mStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/Android/data/" + sContext.getPackageName() + "/files/trace/" + mGroupName;
            file = new File(mStorageDir);
            boolean isExist = file.isDirectory();
            if (isExist || (!isExist && file.mkdirs())) {
                mStorageType = SDCARD_TYPE;
                return file;
            }
        }
        mStorageDir = sContext.getFilesDir().getPath() + File.separator + "data"
                + File.separator + "trace" + File.separator +  mGroupName;
        file = new File(mStorageDir);
        boolean isExist = file.isDirectory();
        if (isExist || (!isExist && file.mkdirs())) {
            mStorageType = MEMORY_TYPE;
        } else {
            file = null;
        }
        return file;
    }

    /**
     * Keeps 6 days of files on external storage and 2 on internal, with the cutoff at now minus
     * keepCount days. For example, with external storage a file stamped 7 days ago falls before
     * the cutoff and is deleted. A stamp that does not parse returns false.
     */
    private boolean isNeedDel(String dateStr) {
        boolean ret = false;
        Calendar calendar = Calendar.getInstance();
        int keepCount = 6;
        if (mStorageType == MEMORY_TYPE) {
            keepCount = 2;
        }
        calendar.add(Calendar.DATE, - 1 * keepCount);
        Date expiredDate = calendar.getTime();
        try {
            Date createDate = mFileNameSdf.parse(dateStr);
            ret = createDate.before(expiredDate);
        } catch (ParseException e) {
        }
        return ret;
    }

    // Rewrites the current log file without its first 2000 lines.
    private void reduceFileSize(int fileType) {
        // Only today's file is trimmed; if none is found, nothing changes.
        String curFileName = getExistLogFileName(fileType);
        if (!TextUtils.isEmpty(curFileName)) {
            int n = 0;
            FileInputStream fileInputStream = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader reader = null;
            try {
                File curFile = new File(mStorageDir, curFileName);
                fileInputStream = new FileInputStream(curFile);
                inputStreamReader = new InputStreamReader(fileInputStream);
                reader = new BufferedReader(inputStreamReader);
                String logItem;
                StringBuilder stringBuilder = new StringBuilder();
                while (true) {
                    logItem = reader.readLine();
                    if (logItem == null)
                        break;
                    // The first 2000 lines are skipped and the rest are kept with \n endings, all
                    // held in memory. A file of 2500 lines keeps 500, and one of 2000 or fewer
                    // ends up empty.
                    if (n < 2000) {
                        ++n;
                        continue;
                    }
                    stringBuilder.append(logItem).append("\n");
                }

                byte[] bytes = stringBuilder.toString().getBytes();
                ByteBuffer bb = ByteBuffer.allocate(bytes.length);
                bb.clear();
                bb.put(bytes);
                bb.flip();

                if (mFileOutputStream[fileType] != null) {
                    mFileOutputStream[fileType].close();
                    mFileOutputStream[fileType] = null;
                }
                // After the delete, getLogFileWriter finds no file for today unless another one
                // exists, so it opens a newly timestamped file and the kept lines are written
                // there.
                curFile.delete();
                FileOutputStream writer = getLogFileWriter(fileType);
                while (bb.hasRemaining()) {
                    writer.getChannel().write(bb);
                }
            } catch (FileNotFoundException e) {
                DoraemonLog.e(TAG, "" + e.getMessage());
            } catch (IOException e) {
                DoraemonLog.e(TAG, "" + e.getMessage());
            } finally {
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    DoraemonLog.e("FileLogger", e.getMessage());
                }
            }
        }
    }

    private long getLastPackedTime() {
        long lastTime = 0;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(sContext);
        // Defaults to 0, so the first write with no stored time sees an elapsed time above the
        // interval and starts a pack.
        lastTime = sharedPreferences.getLong(LOGFILE_PACKED_TIME, 0);
        return lastTime;
    }

    private void setLastPackedTime(long packedTime) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(sContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(LOGFILE_PACKED_TIME, packedTime);
        // commit writes synchronously, on the pool thread that runs traceLog.
        editor.commit();
    }

    /**
     * Returns the text between the last underscore and the first dot; for example,
     * grp_<stamp>.trace_info.log gives <stamp>. A name with no dot makes substring throw.
     */
    private String getDateInfoFromFileName(String fileName) {
        String name = fileName.substring(0, fileName.indexOf("."));
        return name.substring(name.lastIndexOf("_") + 1);
    }
}
