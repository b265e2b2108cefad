package com.selrovel.protocol.wtls;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.List;

import unnamed.WtlsSession;

/**
 * A WTLS frame: type (1 byte), length (4 bytes), content. Types: 1 handshake, 2 response, 3 data.
 */
public class Packet {
    static final byte HANDSHAKE = 1;
    static final byte RESPONSE = 2;
    static final byte DATA = 3;
    static final Charset UTF8 = Charset.forName("UTF-8");

    final byte type;
    final byte[] content;

    Packet(byte type, byte[] content) {
        this.type = type;
        this.content = content;
    }

    /**
     * The client's first packet: version, sni and the session key sealed with the server's public key.
     */
    public static Packet handshake(WtlsSession session, byte[] key, String sni, String version) throws Exception {
        byte[] v = version.getBytes(UTF8);
        byte[] s = sni.getBytes(UTF8);
        byte[] sealed = session.encryptKey(key);
        ByteBuffer buffer = ByteBuffer.allocate(4 + v.length + s.length + sealed.length);
        buffer.putShort((short) v.length).put(v).putShort((short) s.length).put(s).put(sealed);
        return new Handshake(buffer.array(), version, sni, sealed);
    }

    /**
     * The server's answer to a handshake: a status and, on 200, the verify text sealed with the session key.
     */
    public static Packet response(WtlsSession session, int status) throws IOException {
        byte[] body = status == 200 ? seal(session, WtlsSession.VERIFY_TEXT.getBytes(UTF8), 0, WtlsSession.VERIFY_TEXT.length()) : new byte[0];
        return new Response(ByteBuffer.allocate(2 + body.length).putShort((short) status).put(body).array(), status, body);
    }

    public static Packet data(WtlsSession session, byte[] bytes) throws IOException {
        return data(session, bytes, 0, bytes.length);
    }

    public static Packet data(WtlsSession session, byte[] bytes, int offset, int length) throws IOException {
        return new Packet(DATA, seal(session, bytes, offset, length));
    }

    private static byte[] seal(WtlsSession session, byte[] bytes, int offset, int length) throws IOException {
        try {
            return session.encrypt(bytes, offset, length);
        } catch (Exception e) {
            throw new IOException("wtls encrypt error", e);
        }
    }

    public static ByteBuffer encode(Packet packet) {
        return ByteBuffer.wrap(ByteBuffer.allocate(5 + packet.content.length)
                .put(packet.type).putInt(packet.content.length).put(packet.content).array());
    }

    /**
     * Takes the whole packets from the buffer and leaves the rest in it.
     */
    public static void parse(WtlsSession session, ByteBuffer buffer, List<Packet> packets) throws IOException {
        while (buffer.remaining() >= 5) {
            ((Buffer) buffer).mark();
            byte type = buffer.get();
            int length = buffer.getInt();
            if (buffer.remaining() < length) {
                ((Buffer) buffer).reset();
                return;
            }
            byte[] content = new byte[length];
            buffer.get(content);
            ByteBuffer in = ByteBuffer.wrap(content);
            try {
                if (type == HANDSHAKE) {
                    byte[] v = new byte[in.getShort()];
                    in.get(v);
                    byte[] s = new byte[in.getShort()];
                    in.get(s);
                    byte[] sealed = new byte[in.remaining()];
                    in.get(sealed);
                    packets.add(new Handshake(content, new String(v, UTF8), new String(s, UTF8), sealed));
                } else if (type == RESPONSE) {
                    int status = in.getShort();
                    byte[] body = new byte[in.remaining()];
                    in.get(body);
                    packets.add(new Response(content, status, body));
                } else if (type == DATA) {
                    packets.add(new Data(content, session.decrypt(content)));
                } else {
                    throw new IOException("unknown wtls packet " + type);
                }
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException("wtls packet error", e);
            }
        }
    }

    public static class Handshake extends Packet {
        private final String version;
        private final String sni;
        private final byte[] sealedKey;

        Handshake(byte[] content, String version, String sni, byte[] sealedKey) {
            super(HANDSHAKE, content);
            this.version = version;
            this.sni = sni;
            this.sealedKey = sealedKey;
        }

        public String getVersion() {
            return version;
        }

        public String getSni() {
            return sni;
        }

        public byte[] getSealedKey() {
            return sealedKey;
        }
    }

    public static class Response extends Packet {
        private final int status;
        private final byte[] body;

        Response(byte[] content, int status, byte[] body) {
            super(RESPONSE, content);
            this.status = status;
            this.body = body;
        }

        public int getStatus() {
            return status;
        }

        public byte[] getBody() {
            return body;
        }
    }

    public static class Data extends Packet {
        private final byte[] payload;

        Data(byte[] content, byte[] payload) {
            super(DATA, content);
            this.payload = payload;
        }

        public byte[] getPayload() {
            return payload;
        }
    }
}
