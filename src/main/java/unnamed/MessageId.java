package unnamed;

import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The "mid" of a message: an id unique to this process and the number of times it was resent.
 */
public class MessageId {
    private static final String PREFIX = Integer.toHexString(new Random().nextInt() & 0xfffffff);
    private static final AtomicLong SEQUENCE = new AtomicLong();

    public final String id;
    private int retry;

    public MessageId(String id, int retry) {
        this.id = id;
        this.retry = retry;
    }

    public static MessageId generate() {
        return new MessageId(PREFIX + "-" + Long.toHexString(SEQUENCE.incrementAndGet()), 0);
    }

    static MessageId parse(String value) {
        String[] parts = value.trim().split(" ");
        return new MessageId(parts[0], parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
    }

    public int retry() {
        return ++retry;
    }

    @Override
    public String toString() {
        return id + " " + retry;
    }
}
