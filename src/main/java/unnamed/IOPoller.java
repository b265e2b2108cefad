package unnamed;

import com.selrovel.protocol.connection.Connection;

public interface IOPoller<C extends Connection> {
    /**
     * Takes back a connection that is closing.
     */
    void register(C connection);
}
