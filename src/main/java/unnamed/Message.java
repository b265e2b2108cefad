package unnamed;

import com.selrovel.protocol.android.Reply;
import com.selrovel.protocol.attribute.DefaultAttributeMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An LWP message: a start line (the path of a request, the status of a response), headers and a body.
 */
public class Message<S, R> extends DefaultAttributeMap {
    public S startLine;
    public byte[] payload;
    private final LinkedHashMap<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
    private MessageId mid;
    private Reply<R> reply;
    private Session session;

    public Message(S startLine) {
        this.startLine = startLine;
    }

    public Message(S startLine, MessageId mid) {
        this(startLine);
        this.mid = mid;
    }

    public S getStartLine() {
        return startLine;
    }

    public String getPath() {
        return String.valueOf(startLine);
    }

    public String getId() {
        MessageId id = getMid();
        return id == null ? null : id.id;
    }

    public MessageId getMid() {
        if (mid == null && hasHeader("mid")) {
            mid = MessageId.parse(getHeader("mid"));
        }
        return mid;
    }

    public void setMid(MessageId mid) {
        this.mid = mid;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public String getHeader(String name) {
        List<String> values = headers.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public List<String> getHeaderValues(String name) {
        return headers.get(name);
    }

    public void addHeader(String name, String value) {
        List<String> values = headers.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            headers.put(name, values);
        }
        values.add(value);
    }

    public void setHeader(String name, String value) {
        headers.remove(name);
        addHeader(name, value);
    }

    public boolean hasHeader(String name) {
        return headers.containsKey(name);
    }

    public byte[] getBody() {
        return payload;
    }

    public void setBody(byte[] body) {
        this.payload = body;
    }

    public Reply<R> getReply() {
        return reply;
    }

    public void setReply(Reply<R> reply) {
        this.reply = reply;
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public String describe() {
        return getPath() + " " + getMid();
    }
}
