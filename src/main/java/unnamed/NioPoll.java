package unnamed;

import com.selrovel.protocol.Transmission;
import com.selrovel.protocol.connection.Connection;

import java.io.IOException;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Non-blocking IO: one thread selects over every connection, reads what arrives and writes what the queue gives.
 */
public class NioPoll extends IoPoll implements Runnable {
    private Selector selector;
    private volatile boolean running;
    private final Queue<NioConnection> registrations = new ConcurrentLinkedQueue<NioConnection>();

    public NioPoll(IoExecutor ioExecutor, Transmission queue) {
        super(ioExecutor, queue);
    }

    @Override
    protected Connection newConnection(Transmission transmission, Registrar registrar) {
        return new NioConnection(transmission, registrar);
    }

    @Override
    public void start() {
        try {
            selector = Selector.open();
            running = true;
            new Thread(this, "lwp-nio").start();
        } catch (IOException e) {
            logger.logException("[IO] selector open error", e);
        }
    }

    @Override
    public void stop() {
        super.stop();
        running = false;
        selector.wakeup();
    }

    @Override
    public void wakeup() {
        super.wakeup();
        selector.wakeup();
    }

    @Override
    public void run() {
        while (running) {
            try {
                selector.select(1000);
                NioConnection registration;
                while ((registration = registrations.poll()) != null) {
                    registration.channel.register(selector, SelectionKey.OP_READ, registration);
                }
                Iterator<SelectionKey> keys = selector.selectedKeys().iterator();
                while (keys.hasNext()) {
                    SelectionKey key = keys.next();
                    keys.remove();
                    if (key.isValid() && key.isReadable()) {
                        ((NioConnection) key.attachment()).read();
                    }
                }
                for (Connection connection : connections) {
                    if (connection.connected && !connection.closed) {
                        ((NioConnection) connection).pump();
                    }
                }
            } catch (Exception e) {
                logger.logException("[IO] nio poll error", e);
            }
        }
        try {
            selector.close();
        } catch (IOException ignored) {
        }
    }

    class NioConnection extends Connection {
        SocketChannel channel;
        final ByteBuffer buffer = ByteBuffer.allocate(4096);

        NioConnection(Transmission listener, Registrar registrar) {
            super(IOType.NIO, listener, NioPoll.this, registrar);
        }

        @Override
        public void open() throws IOException {
            if (protocol == Protocol.TLS) {
                throw new IOException("tls is served by BIO only");
            }
            channel = SocketChannel.open();
            configureSocket(channel.socket());
            channel.socket().connect(remoteAddress, 60000);
            channel.configureBlocking(false);
            performHandshake();
            registrations.add(this);
            selector.wakeup();
        }

        void read() {
            try {
                ((Buffer) buffer).clear();
                int n = channel.read(buffer);
                if (n < 0) {
                    close(new IOException("closed by server"));
                } else if (n > 0) {
                    ((Buffer) buffer).flip();
                    onReceive(buffer);
                }
            } catch (IOException e) {
                close(e);
            }
        }

        void pump() {
            try {
                flush();
                Message message;
                while (!closed && (message = queue.poll(this, 0)) != null) {
                    try {
                        enqueueMessage(message);
                        queue.putPending(message, this);
                    } catch (IOException e) {
                        queue.putBack(this, message);
                        return;
                    }
                    flush();
                }
            } catch (IOException e) {
                close(e);
            }
        }

        @Override
        public void write(ByteBuffer data) throws IOException {
            while (data.hasRemaining()) {
                channel.write(data);
            }
        }

        @Override
        public void disconnect() throws IOException {
            if (channel != null) {
                channel.close();
            }
        }

        @Override
        public Socket getSocket() {
            return channel == null ? null : channel.socket();
        }
    }
}
