package unnamed;

import java.util.List;

/** Stand-in for the usertrack SDK's background uploader (an outside analytics upload): it uploads nothing. */
public class DataUploader {

    private static DataUploader instance;
    private final Object lock = new Object();

    public static synchronized DataUploader create(AppRuntime runtime) {
        instance = new DataUploader();
        return instance;
    }

    public static synchronized DataUploader getInstance(AppRuntime runtime) {
        return instance != null ? instance : create(runtime);
    }

    public static String getLockKey(PersistentConfigFactory factory) {
        return "UT_LOCK";
    }

    public Object getLock() {
        return lock;
    }

    public List<String> getServiceNames(String lockKey) {
        return null;
    }

    public void upload() {
    }

    public void finish() {
    }

    public void prepare() {
    }

    public void pause() {
    }
}
