package unnamed;

import com.selrovel.protocol.core.Decode;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Writes messages in the LWP framing and reads them back through {@link Decode}, keeping what is
 * incomplete until the rest arrives.
 */
public class MessageCodec implements Decode.Source {
    static final Charset UTF8 = Charset.forName("UTF-8");

    private final int maxHeaders;
    private final int maxBodySize;
    private byte[] buffer;
    private int start;
    private int end;
    private int lines;
    private Decode decode = Decode.createReader();

    /**
     * @param maxHeaders     most header lines in one message
     * @param bufferSize     first size of the read buffer
     * @param maxBodyMegabytes largest body, in megabytes
     */
    public MessageCodec(int maxHeaders, int bufferSize, int maxBodyMegabytes) {
        this.maxHeaders = maxHeaders;
        this.buffer = new byte[bufferSize];
        this.maxBodySize = maxBodyMegabytes << 20;
    }

    public ByteBuffer encode(Message message) {
        StringBuilder sb = new StringBuilder();
        if (message instanceof Request2) {
            sb.append("LWP ");
        }
        sb.append(message.getPath()).append('\n');
        if (message.getMid() != null) {
            sb.append("mid:").append(message.getMid()).append('\n');
        }
        for (Map.Entry<String, List<String>> entry : ((Map<String, List<String>>) message.getHeaders()).entrySet()) {
            if (!"mid".equals(entry.getKey()) && !"zip".equals(entry.getKey())) {
                for (String value : entry.getValue()) {
                    sb.append(entry.getKey()).append(':').append(value).append('\n');
                }
            }
        }
        byte[] body = message.getBody();
        int bodyLength = body == null ? 0 : body.length;
        if (bodyLength > 0) {
            sb.append("len:").append(bodyLength).append('\n');
        }
        sb.append('\n');
        byte[] head = sb.toString().getBytes(UTF8);
        message.attr(RequestFlags.HEADER_SIZE).set(head.length);
        message.attr(RequestFlags.BODY_SIZE).set(bodyLength);
        byte[] bytes = Arrays.copyOf(head, head.length + bodyLength);
        if (bodyLength > 0) {
            System.arraycopy(body, 0, bytes, head.length, bodyLength);
        }
        return ByteBuffer.wrap(bytes);
    }

    public synchronized List<Message> decode(ByteBuffer in) throws IOException {
        int n = in.remaining();
        if (end + n > buffer.length) {
            System.arraycopy(buffer, start, buffer, 0, end - start);
            end -= start;
            start = 0;
            if (end + n > buffer.length) {
                buffer = Arrays.copyOf(buffer, Math.max(end + n, buffer.length * 2));
            }
        }
        in.get(buffer, end, n);
        end += n;
        List<Message> messages = new ArrayList<Message>();
        try {
            while (true) {
                int before = messages.size();
                decode = decode.read(this, messages);
                if (messages.size() > before) {
                    lines = 0;
                } else if (lines > maxHeaders) {
                    throw new IOException("too many header lines");
                }
            }
        } catch (Decode.NothingToReadException ignored) {
        } catch (RuntimeException e) {
            throw new IOException("bad message", e);
        }
        return messages;
    }

    @Override
    public String readLine() {
        for (int i = start; i < end; i++) {
            if (buffer[i] == '\n') {
                int length = i > start && buffer[i - 1] == '\r' ? i - 1 - start : i - start;
                String line = new String(buffer, start, length, UTF8);
                start = i + 1;
                lines++;
                return line;
            }
        }
        return null;
    }

    @Override
    public byte[] readBytes(int length) {
        if (length > maxBodySize) {
            throw new IllegalStateException("body too large " + length);
        }
        if (end - start < length) {
            return null;
        }
        byte[] bytes = Arrays.copyOfRange(buffer, start, start + length);
        start += length;
        return bytes;
    }
}
