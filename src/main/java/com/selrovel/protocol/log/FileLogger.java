package com.selrovel.protocol.log;

import com.selrovel.protocol.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.Logger2;

public class FileLogger implements Logger2 {
    public enum Level {
        DEBUG, INFO, WARN, ERROR
    }

    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    List<LogRecord> pending = new ArrayList<LogRecord>();
    boolean enabled = false;

    String prefix;
    File logDir;
    SimpleDateFormat hourFormat = new SimpleDateFormat("yyyyMMdd_HH");
    FileOutputStream fo;
    private final String separator = "\u0001";
    private final String lineSeparator = System.getProperty("line.separator");
    Logger2 next;

    public FileLogger(File logDir, String prefix) {
        this.prefix = prefix;
        if (logDir == null || !logDir.exists()) {
            return;
        }
        enabled = true;
        this.logDir = logDir;
    }

    public File getLogDir() {
        return logDir;
    }

    public void setNext(Logger2 next) {
        this.next = next;
    }

    public boolean isEnabled() {
        return enabled;
    }

    class LogRecord {
        LogRecord(Level level, String message, Throwable tr) {
            this.level = level;
            this.time = System.currentTimeMillis();
            this.message = message;
            this.throwable = tr;
        }

        Level level;
        long time;
        String message;
        Throwable throwable;

        public StringBuilder format() {
            StringBuilder sb = new StringBuilder();
            sb.append(timeFormat.format(new Date(time))).append(separator);
            sb.append(android.os.Process.myPid()).append(separator);
            sb.append(level.name()).append(separator);
            sb.append(message);
            if (throwable != null) {
                sb.append(separator);
                if (throwable.getMessage() == null) {
                    sb.append(throwable.getClass().getName());
                } else {
                    sb.append(throwable.getMessage());
                }
            }
            sb.append(lineSeparator);

            if (throwable != null && Config.FILE_LOG_PRINT_TRACE) {
                PrintWriter pw = null;
                try {
                    StringWriter writer = new StringWriter();
                    pw = new PrintWriter(writer);
                    throwable.printStackTrace(pw);
                    sb.append(writer.toString());
                } catch (Throwable tr) {
                } finally {
                    if (pw != null) {
                        try {
                            pw.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }

            return sb;
        }
    }

    @Override
    public void debug(String message) {
        log(Level.DEBUG, message, null);
        if (next != null)
            next.debug(message);
    }

    @Override
    public void debugFormat(String message, Object... args) {
        debug(String.format(message, args));
    }

    @Override
    public void warn(String message) {
        log(Level.WARN, message, null);
        if (next != null)
            next.warn(message);
    }

    @Override
    public void info(String message) {
        log(Level.INFO, message, null);
        if (next != null)
            next.info(message);
    }

    @Override
    public void error(String message) {
        log(Level.ERROR, message, null);
        if (next != null)
            next.error(message);
    }

    @Override
    public void logException(String message, Throwable tr) {
        log(Level.ERROR, message, tr);
        if (next != null)
            next.logException(message, tr);
    }

    private void log(Level level, String message, Throwable tr) {
        if (!enabled) {
            return;
        }
        if (level.ordinal() < Config.FILE_LOG_LEVEL.ordinal()) {
            return;
        }
        pending.add(new LogRecord(level, message, tr));
        if (pending.size() > 20) {
            flush();
        }
    }

    public void flush() {
        if (pending.isEmpty()) {
            return;
        }

        List<LogRecord> p = new ArrayList<LogRecord>(pending);
        pending.clear();
        try {
            openStream();
            if (fo == null) {
                disable();
                return;
            }
            for (LogRecord r : p) {
                if (r == null) {
                    continue;
                }
                fo.write(r.format().toString().getBytes());
            }
            fo.flush();
        } catch (Exception e) {
        }
    }

    public File logFileFor(Date date) {
        return new File(logDir, String.format("%s_%s.log", prefix, hourFormat.format(date)));
    }

    public List<File> listFilesBefore(long time) {
        List<File> files = new ArrayList<File>();
        if (logDir == null || !logDir.exists()) {
            return files;
        }
        for (File f : logDir.listFiles()) {
            if (f.lastModified() < time) {
                files.add(f);
            }
        }
        return files;

    }

    private boolean openStream() {
        Date now = new Date();
        File f = logFileFor(now);
        if (!f.exists()) {
            try {
                if (!f.getParentFile().exists()) {
                    f.getParentFile().mkdirs();
                }
                f.createNewFile();
                if (fo != null) {
                    fo.close();
                    fo = null;
                }
            } catch (IOException e) {
                disable();
                return false;
            }
        }
        if (fo == null) {
            try {
                fo = new FileOutputStream(f, true);
                return true;
            } catch (FileNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    private void disable() {
        enabled = false;
    }
}
