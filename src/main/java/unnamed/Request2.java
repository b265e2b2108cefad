package unnamed;

import com.selrovel.protocol.Config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Request2 extends Message<String, Response2> {
    private long timeout = Config.REQUEST_TIMEOUT;
    private long pendTime = 0;
    private long sendTime = 0;
    private long endTime = 0;

    public Request2(String url) {
        super(url);
    }

    public Request2(String url, int timeout) {
        super(url);
        this.timeout = timeout;
    }

    public Request2(String url, MessageId mid) {
        super(url, mid);
    }

    public Request2(String url, MessageId mid, int timeout) {
        super(url, mid);
        this.timeout = timeout;
    }

    public static Request2 create(String url) {
        return new Request2(url, MessageId.generate());
    }

    public static Request2 create(String url, int timeout) {
        return new Request2(url, MessageId.generate(), timeout);
    }

    public static Request2 create(String url, MessageId mid) {
        return new Request2(url, mid);
    }

    public static Request2 create(String url, MessageId mid, int timeout) {
        return new Request2(url, mid, timeout);
    }

    public static RequestBuilder builder(String url) {
        return new RequestBuilder(url);
    }

    public String getUrl() {
        return getStartLine();
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getPendTime() {
        return pendTime;
    }

    public void setPendTime(long pendTime) {
        this.pendTime = pendTime;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public static final class RequestBuilder {
        Request2 request;
        Set<String> cacheHeaders = null;

        private RequestBuilder(String url) {
            this.request = new Request2(url);
        }

        public RequestBuilder addHeader(String name, String value) {
            this.request.addHeader(name, value);
            return this;
        }

        public RequestBuilder addCachedHeader(String name, String value, boolean fromCache) {
            if (value != null && !"cache-header".equals(name)) {
                this.request.addHeader(name, value);
                if (fromCache) {
                    if (cacheHeaders == null) {
                        cacheHeaders = new HashSet<String>();
                    }
                    cacheHeaders.add(name);
                }
            }

            return this;
        }

        public RequestBuilder setTimeout(long timeout) {
            this.request.setTimeout(timeout);
            return this;
        }

        public RequestBuilder setBody(byte[] body) {
            this.request.setBody(body);
            return this;
        }

        public List<String> getHeader(String name) {
            return this.request.getHeaderValues(name);
        }

        public String getUrl() {
            return this.request.getStartLine();
        }

        public Request2 build() {
            if(cacheHeaders != null && !cacheHeaders.isEmpty()) {
                request.addHeader("cache-header", StringUtils.join(cacheHeaders.iterator(), ' '));
            }
            return this.request;
        }
    }
}
