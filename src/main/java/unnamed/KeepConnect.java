package unnamed;

/**
 * Brings the master connection back after it is lost or fails, waiting longer after each failure.
 */
public class KeepConnect {
    static final long[] BACKOFF = {500, 1000, 2000, 5000, 10000, 30000, 60000};

    public interface Callback {
        void touch();
    }

    private final IoExecutor ioExecutor;
    private final Callback callback;
    private int attempts;
    private IoExecutor.IoTask scheduled;

    public KeepConnect(IoExecutor ioExecutor, Callback callback) {
        this.ioExecutor = ioExecutor;
        this.callback = callback;
    }

    public synchronized void onConnected() {
        attempts = 0;
        cancel();
    }

    public void onDisconnected() {
        schedule();
    }

    public void onConnectFailed() {
        schedule();
    }

    private synchronized void schedule() {
        cancel();
        long delay = BACKOFF[Math.min(attempts++, BACKOFF.length - 1)];
        scheduled = new IoExecutor.IoTask("keep-connect", delay) {
            @Override
            public void run() {
                callback.touch();
            }
        };
        ioExecutor.execute(scheduled);
    }

    private void cancel() {
        if (scheduled != null) {
            ioExecutor.remove(scheduled);
            scheduled = null;
        }
    }
}
