package unnamed;

import com.selrovel.protocol.log.FileLogger;

public class LoggerRegistry {
    private static Logger2 logger = new Logger2() {
        @Override
        public void debug(String message) {

        }

        @Override
        public void debugFormat(String format, Object... args) {

        }

        @Override
        public void warn(String message) {

        }

        @Override
        public void info(String message) {

        }

        @Override
        public void error(String message) {

        }

        @Override
        public void logException(String message, Throwable throwable) {

        }
    };

    public static void setLogger(Logger2 logger) {
        LoggerRegistry.logger = logger;
    }

    private static FileLogger fileLogger;

    public static void install(FileLogger fl) {
        if(LoggerRegistry.fileLogger == null && fl.isEnabled()) {
            fl.setNext(logger);
            LoggerRegistry.fileLogger = fl;
        }
    }

    public static Logger2 getLogger() {
        return logger;
    }

    public static Logger2 getActiveLogger() {
        return fileLogger == null ? logger : fileLogger;
    }
}
