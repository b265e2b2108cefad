package unnamed;

public interface Logger2 {
    void debug(String message);
    void debugFormat(String format, Object ... args);
    void warn(String message);
    void info(String message);
    void error(String message);
    void logException(String message, Throwable throwable);
}
