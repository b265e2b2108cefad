package unnamed;

import java.util.UUID;

/**
 * The session of this process, attached to the requests sent through the AIDL agent.
 */
public class Session {
    private static final Session CURRENT = new Session(UUID.randomUUID().toString());

    public final String id;

    Session(String id) {
        this.id = id;
    }

    public static Session current() {
        return CURRENT;
    }
}
