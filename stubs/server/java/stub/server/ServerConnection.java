// The IM server stand-in for tests and local runs: not shipped in the app. One client connection: it reads LWP
// messages (inside WTLS packets when the client opens with a handshake) and writes the stand-in's answers and pushes.
package stub.server;

import com.selrovel.protocol.wtls.Packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.Message;
import unnamed.MessageCodec;
import unnamed.WtlsSession;

public class ServerConnection implements Runnable {
    static final int MAX_PAYLOAD_SIZE = 1400;

    final ImServer server;
    final Socket socket;
    final MessageCodec codec = new MessageCodec(150, 1000, 1);
    volatile String user;
    private WtlsSession wtls;
    private ByteBuffer packets;
    private boolean started;

    ServerConnection(ImServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    public String getUser() {
        return user;
    }

    @Override
    public void run() {
        try {
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (!started && buffer[0] == 1) { // a WTLS handshake opens an lws connection
                    wtls = new WtlsSession();
                    wtls.serverSide = true;
                    packets = ByteBuffer.allocate(1 << 16);
                }
                started = true;
                List<Message> messages = new ArrayList<Message>();
                if (wtls == null) {
                    messages.addAll(codec.decode(ByteBuffer.wrap(buffer, 0, n)));
                } else {
                    readPackets(buffer, n, messages);
                }
                for (Message message : messages) {
                    server.onMessage(this, message);
                }
            }
        } catch (Exception e) {
            // the connection ends
        } finally {
            close();
        }
    }

    private void readPackets(byte[] buffer, int n, List<Message> messages) throws Exception {
        packets.put(buffer, 0, n);
        ((Buffer) packets).flip();
        List<Packet> list = new ArrayList<Packet>();
        Packet.parse(wtls, packets, list);
        packets.compact();
        for (Packet packet : list) {
            if (packet instanceof Packet.Handshake) {
                wtls.setKey(server.unsealWtlsKey(((Packet.Handshake) packet).getSealedKey()));
                write(Packet.encode(Packet.response(wtls, 200)).array());
            } else if (packet instanceof Packet.Data) {
                messages.addAll(codec.decode(ByteBuffer.wrap(((Packet.Data) packet).getPayload())));
            }
        }
    }

    public synchronized void send(Message message) {
        try {
            byte[] bytes = codec.encode(message).array();
            if (wtls == null) {
                write(bytes);
            } else {
                for (int from = 0; from < bytes.length; from += MAX_PAYLOAD_SIZE) {
                    byte[] chunk = Arrays.copyOfRange(bytes, from, Math.min(bytes.length, from + MAX_PAYLOAD_SIZE));
                    write(Packet.encode(Packet.data(wtls, chunk)).array());
                }
            }
        } catch (IOException e) {
            close();
        }
    }

    private synchronized void write(byte[] bytes) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write(bytes);
        out.flush();
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        server.onClose(this);
    }
}
