package unnamed;

import com.selrovel.protocol.android.LWP;
import com.selrovel.protocol.android.Reply;
import com.selrovel.protocol.core.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.RequestLine;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public class HttpBridge {

    public static void send(HttpHost target, HttpRequest request, final Callback2<HttpResponse> callback) {
        Request2 req = toRequest(target, request);
        Reply<Response2> reply = new Reply<Response2>() {
            @Override
            public void on(Response2 r) {
                callback.apply(toHttpResponse(r));
            }
        };
        LWP.ask(req, reply);
    }

    public static HttpResponse toHttpResponse(Response2 response) {
        Constants.Status status = response.getStatus();
        BasicHttpResponse res = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, status.code, ""));
        byte[] body = response.getBody();
        if (body.length > 0) {
            res.setEntity(new ByteArrayEntity(body));
        }
        return res;
    }

    public static Request2 toRequest(HttpHost target, HttpRequest request) {
        String host = target.getHostName();
        int port = target.getPort() == -1 ? 80 : target.getPort();
        byte[] body = readBody(request);
        RequestLine line = request.getRequestLine();
        String path = extractPath(line.getUri());
        String url = "/http/" + line.getMethod().toLowerCase()+  "/" + path;
        Request2 req = Request2.create(url);
        req.addHeader("host", host +":" + port);
        if (body != null) {
            req.setBody(body);
        }
        return req;
    }

    private static String extractPath(final String uri) {
        int schemeEnd = uri.indexOf("://");
        int idx = uri.indexOf('/', schemeEnd < 0 ? 0 : schemeEnd + 3);
        return idx < 0 ? "" : uri.substring(idx + 1);
    }

    protected static byte[] readBody(HttpRequest originalRequest) {
        byte[] body;
        if (originalRequest instanceof HttpEntityEnclosingRequest) {
            HttpEntityEnclosingRequest enclosing = (HttpEntityEnclosingRequest) originalRequest;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                enclosing.getEntity().writeTo(out);
            } catch (IOException e) {
                e.printStackTrace();
            }
            body = out.toByteArray();
        } else {
            body = new byte[0];
        }
        return body;
    }
}
