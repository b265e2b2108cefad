package unnamed;

import android.util.Log;

public class AndroidLogger  implements Logger2 {
    static String TAG = "lwp";

    @Override
    public void debug(String message) {
        if(isLoggable()) {
            Log.d("lwp", message);
        }
    }

    @Override
    public void debugFormat(String format, Object... args) {
        debug(String.format(format, args));
    }

    @Override
    public void warn(String message) {
        if(isLoggable()) {
            Log.w("lwp", message);
        }
    }

    @Override
    public void info(String message) {
        if(isLoggable()) {
            Log.i("lwp", message);
        }
    }

    @Override
    public void error(String message) {
        if(isLoggable()) {
            Log.e("lwp", message);
        }
    }

    @Override
    public void logException(String message, Throwable throwable) {
        if(isLoggable()) {
            Log.e("lwp", message, throwable);
        }
    }

    private boolean isLoggable() {
        return Log.isLoggable(TAG, Log.VERBOSE);
    }
}
