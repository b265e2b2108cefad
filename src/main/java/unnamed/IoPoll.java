package unnamed;

import com.selrovel.protocol.Transmission;
import com.selrovel.protocol.connection.Connection;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the connections of a {@link Transmission}: reads what arrives, writes what the queue gives.
 */
public abstract class IoPoll implements IOPoller<Connection> {
    protected final IoExecutor ioExecutor;
    protected final Transmission queue;
    protected final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
    protected final Logger2 logger = LoggerRegistry.getActiveLogger();

    protected IoPoll(IoExecutor ioExecutor, Transmission queue) {
        this.ioExecutor = ioExecutor;
        this.queue = queue;
    }

    public Connection createConnection(Transmission transmission, Registrar registrar) {
        Connection connection = newConnection(transmission, registrar);
        connections.add(connection);
        return connection;
    }

    protected abstract Connection newConnection(Transmission transmission, Registrar registrar);

    public abstract void start();

    public void stop() {
        for (Connection connection : connections) {
            connection.close(Connection.RESET_CLOSE_ERROR);
        }
        connections.clear();
    }

    public void wakeup() {
        queue.wakeup();
    }

    public void remove(Connection connection) {
        connections.remove(connection);
    }

    @Override
    public void register(Connection connection) {
        remove(connection);
    }
}
