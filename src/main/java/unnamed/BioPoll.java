package unnamed;

import com.selrovel.protocol.Transmission;
import com.selrovel.protocol.connection.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLSocketFactory;

/**
 * Blocking IO: a reader and a writer thread for each connection.
 */
public class BioPoll extends IoPoll {

    public BioPoll(IoExecutor ioExecutor, Transmission queue) {
        super(ioExecutor, queue);
    }

    @Override
    protected Connection newConnection(Transmission transmission, Registrar registrar) {
        return new BioConnection(transmission, registrar);
    }

    @Override
    public void start() {
    }

    class BioConnection extends Connection {
        volatile Socket socket;
        OutputStream out;

        BioConnection(Transmission listener, Registrar registrar) {
            super(IOType.BIO, listener, BioPoll.this, registrar);
        }

        @Override
        public void open() throws IOException {
            Socket s = protocol == Protocol.TLS ? SSLSocketFactory.getDefault().createSocket() : new Socket();
            socket = s;
            configureSocket(s);
            s.connect(remoteAddress, 60000);
            out = s.getOutputStream();
            final InputStream in = s.getInputStream();
            performHandshake();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buffer = new byte[4096];
                    try {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            onReceive(ByteBuffer.wrap(buffer, 0, n));
                        }
                        close(new IOException("closed by server"));
                    } catch (Exception e) {
                        close(e);
                    }
                }
            }, "lwp-reader").start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (!closed) {
                            flush();
                            Message message = queue.poll(BioConnection.this, 1000);
                            if (message != null) {
                                try {
                                    enqueueMessage(message);
                                    queue.putPending(message, BioConnection.this);
                                } catch (IOException e) {
                                    queue.putBack(BioConnection.this, message);
                                }
                            }
                        }
                    } catch (Exception e) {
                        close(e);
                    }
                }
            }, "lwp-writer").start();
        }

        @Override
        public void write(ByteBuffer buffer) throws IOException {
            synchronized (this) {
                out.write(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
                out.flush();
            }
        }

        @Override
        public void disconnect() throws IOException {
            if (socket != null) {
                socket.close();
            }
        }

        @Override
        public Socket getSocket() {
            return socket;
        }
    }
}
