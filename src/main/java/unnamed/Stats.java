package unnamed;

/**
 * Timings of one connection: connect, handshake, register and WTLS.
 */
public class Stats {
    public final Timer connect = new Timer();
    public final Timer handshake = new Timer();
    public final Timer register = new Timer();
    public final Timer wtls = new Timer();
    private boolean success;
    private String host;

    public void record(boolean success, String host) {
        this.success = success;
        this.host = host;
        connect.stop();
    }

    public String describe(String network) {
        return String.format("network=%s host=%s success=%s connect=%s handshake=%s register=%s wtls=%s",
                network, host, success, connect.elapsed, handshake.elapsed, register.elapsed, wtls.elapsed);
    }

    public static class Timer {
        private long startTime;
        long elapsed = -1;

        public void start() {
            startTime = System.currentTimeMillis();
        }

        public void stop() {
            if (startTime > 0) {
                elapsed = System.currentTimeMillis() - startTime;
            }
        }
    }
}
