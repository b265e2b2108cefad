package unnamed;

import com.selrovel.protocol.core.Constants;

public class Response2 extends Message<Integer, Void> {
    public Response2(Integer status) {
        super(status);
    }

    public Response2(Integer status, MessageId mid) {
        super(status, mid);
    }


    public static Response2 create(Request2 request, int status) {
        return new Response2(status, request.getMid());
    }

    public static ResponseBuilder builder(Request2 request, Constants.Status status) {
        return new ResponseBuilder(request, status);
    }

    public Constants.Status getStatus() {
        return Constants.Status.valueOf(startLine);
    }

    public static final class ResponseBuilder {
        Response2 response;

        private ResponseBuilder(Request2 request, Constants.Status status) {
            this.response = new Response2(status.code);
            this.response.getHeaders().putAll(request.getHeaders());
        }

        public ResponseBuilder addHeader(String name, String value) {
            this.response.addHeader(name, value);
            return this;
        }

        public ResponseBuilder setBody(byte[] body) {
            this.response.setBody(body);
            return this;
        }

        public Response2 build() {
            return this.response;
        }
    }
}
