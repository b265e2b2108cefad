package unnamed;

import android.annotation.TargetApi;
import android.os.Build;

import com.selrovel.protocol.Config;
import com.selrovel.protocol.Transmission;
import com.selrovel.protocol.log.FileLogger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class LogManager implements CommandReceiver.CommandHandler {
    Logger2 logger = LoggerRegistry.getActiveLogger();
    long uploadInterval = TimeUnit.MINUTES.toMillis(30);
    long lastUploadTime = 0;
    UploadTask uploadTask = new UploadTask(null, false, null, false);
    IoExecutor.IoTask flushTask = new IoExecutor.IoTask("flush-log") {
        @Override
        public void run() {
            logger.debug("[Log] flush log");
            for(FileLogger fileLogger: loggers) {
                fileLogger.flush();
            }
        }
    };


    IoExecutor.IoTask cleanTask = new IoExecutor.IoTask("clean-log") {
        @Override
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 3);
                Date date = calendar.getTime();
                for(FileLogger fileLogger: loggers) {
                    File f = fileLogger.logFileFor(date);
                    if (f != null && f.exists()) {
                        f.deleteOnExit();
                    }
                }
            }catch (Exception e){}
        }
    };

    IoExecutor.IoTask deleteTask = new IoExecutor.IoTask("delete-2day-before", 10*1000, true) {
        @Override
        public void run() {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 3);
            for(FileLogger fileLogger: new ArrayList<FileLogger>(loggers)) {
                List<File> fs = fileLogger.listFilesBefore(calendar.getTime().getTime());
                if(fs != null && ! fs.isEmpty()) {
                    for(File f: fs) {
                        try {
                            f.deleteOnExit();
                            fileLogger.warn("[Log] delete3daysBefore " + f.getName());
                        }catch (Exception e){
                            fileLogger.logException("[Log] delete3daysBefore error", e);
                        }
                    }
                }
            }
        }
    };
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH");
    Transmission transmission;
    IoExecutor ioExecutor;
    List<FileLogger> loggers = new ArrayList<FileLogger>();
    LogUploader uploader;

    public LogManager(IoExecutor ioExecutor, Transmission transmission) {
        this.transmission = transmission;
        this.ioExecutor = ioExecutor;
        this.uploader = new LogUploader(transmission);
        ioExecutor.execute(deleteTask);
    }

    public void addLogger(FileLogger logger) {
        loggers.add(logger);
    }

    public void scheduleTasks() {
        ioExecutor.execute(flushTask);
        if (System.currentTimeMillis() - lastUploadTime > uploadInterval) {
            lastUploadTime = System.currentTimeMillis();
            if(Config.UPLOAD_LOG) {
                ioExecutor.execute(uploadTask);
            }
            ioExecutor.execute(cleanTask);
        }
    }

    @Override
    public void doExecute(String body, Callback2<String> callback) {
        try {
            if(StringUtils.isEmpty(body)) {
                callback.apply("required body command");
            } else if(body.startsWith("upload")) {
                String[] ts = body.split(" ");
                if(ts.length == 1) {
                    ioExecutor.execute(new UploadTask(null, false, callback, true));
                } else {
                    Date date = dateFormat.parse(ts[1]);
                    ioExecutor.execute(new UploadTask(date, false, callback, true));
                }
            }  else  {
                if ("openUploadLog".equals(body)) {
                    Config.UPLOAD_LOG = true;
                } else if ("closeUploadLog".equals(body)) {
                    Config.UPLOAD_LOG = false;
                } else if ("openErrorStack".equals(body)) {
                    Config.FILE_LOG_PRINT_TRACE = true;
                } else if ("closeErrorStack".equals(body)) {
                    Config.FILE_LOG_PRINT_TRACE = false;
                } else if(body.startsWith("setLevel ")) {
                    String s = body.replace("setLevel ", "");
                    FileLogger.Level level = FileLogger.Level.valueOf(s);
                    Config.FILE_LOG_LEVEL = level;
                }
                callback.apply(body + " execute done");
            }
        }catch (Exception e) {
            callback.apply("log command error " + e.getMessage());
            logger.error("[Log] command error");
        }
    }

    class UploadTask extends IoExecutor.IoTask {
        Date date;
        boolean deleteForce;
        Callback2<String> callback;
        boolean uploadForce;
        UploadTask(Date date, boolean deleteForce, Callback2<String> callback, boolean uploadForce) {
            super("upload-log");
            this.date = date;
            this.deleteForce = deleteForce;
            this.callback = callback;
            this.uploadForce = uploadForce;
        }

        @Override
        public void run() {
            Calendar calendar = Calendar.getInstance();
            boolean mayDelete = true;
            // Without a given date, each run uploads the previous hour's file
            Date target = date;
            if(target == null) {
                calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - 1);
                target = calendar.getTime();
            } else {
                Calendar c = Calendar.getInstance();
                c.setTime(target);
                mayDelete = c.get(Calendar.MONTH) != calendar.get(Calendar.MONTH)
                        || c.get(Calendar.DAY_OF_MONTH) != calendar.get(Calendar.DAY_OF_MONTH)
                        || c.get(Calendar.HOUR_OF_DAY) != calendar.get(Calendar.HOUR_OF_DAY);
            }
            StringBuilder sb = new StringBuilder("upload files:");
            for(FileLogger logger: loggers) {
                File f = logger.logFileFor(target);
                if( f != null && f.exists()) {
                    sb.append(f.getName()).append(";");
                    uploader.upload(f, mayDelete, deleteForce, uploadForce);
                }
            }
            if(callback != null) {
                callback.apply(sb.toString());
            }
        }
    }

}
