// The server stand-in's media upload, not shipped in the app: /up/pre, /up/frag, /up/ci and /up/abt over LWP, and
// the media host, an HTTP server on the stand-in's host (port media.port of the settings, 0 for a free one) that
// serves the uploaded bytes at the url of their media id. The client's files/media.txt holds the url it prints.
package stub.server;

import com.selrovel.protocol.core.Constants;
import com.selrovel.protocol.media.MediaType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;

import unnamed.MediaInfo;
import unnamed.MediaUris;
import unnamed.Request2;
import unnamed.Response2;

public class UploadHandlers {
    /** The uploaded files by the path of their media id (MediaUris.toUri), one media host for the process. */
    private static final Map<String, byte[]> media = new ConcurrentHashMap<String, byte[]>();
    private static final AtomicLong sequence = new AtomicLong(System.currentTimeMillis());
    private static String mediaUrl;

    /** The fragments received so far of each task. */
    private final Map<String, ByteArrayOutputStream> tasks = new ConcurrentHashMap<String, ByteArrayOutputStream>();
    private final Map<String, Integer> next = new ConcurrentHashMap<String, Integer>();
    private final int fragSize;

    private UploadHandlers(int fragSize) {
        this.fragSize = fragSize;
    }

    /** The url prefix of the media host, as files/media.txt must hold it. */
    public static String mediaUrl() {
        return mediaUrl;
    }

    public static void register(ImServer server, Properties settings) {
        startMediaHost(settings);
        final UploadHandlers upload = new UploadHandlers(Integer.parseInt(settings.getProperty("upload.fragSize", "8192")));
        server.register("/up/pre", new ImServer.Handler() {
            @Override
            public Response2 handle(ServerConnection connection, Request2 request) {
                String taskId = state(request)[0];
                if (!upload.tasks.containsKey(taskId)) {
                    taskId = UUID.randomUUID().toString().replace("-", "");
                    upload.tasks.put(taskId, new ByteArrayOutputStream());
                    upload.next.put(taskId, 0);
                }
                return answer(request, taskId + "&" + upload.next.get(taskId) + "&" + upload.fragSize, null);
            }
        });
        server.register("/up/frag", new ImServer.Handler() {
            @Override
            public Response2 handle(ServerConnection connection, Request2 request) {
                String[] state = state(request);
                if (!upload.append(state[0], Integer.parseInt(state[1]), request.getBody())) {
                    return Response2.builder(request, Constants.Status.BAD_REQUEST).build();
                }
                return answer(request, state[0] + "&" + upload.next.get(state[0]), null);
            }
        });
        server.register("/up/ci", new ImServer.Handler() {
            @Override
            public Response2 handle(ServerConnection connection, Request2 request) throws Exception {
                String[] state = state(request);
                if (!upload.append(state[0], Integer.parseInt(state[1]), request.getBody())) {
                    return Response2.builder(request, Constants.Status.BAD_REQUEST).build();
                }
                byte[] bytes = upload.tasks.remove(state[0]).toByteArray();
                CRC32 crc32 = new CRC32();
                crc32.update(bytes);
                String expected = state[state.length - 1];
                if (!expected.equals("crc32=" + crc32.getValue())) {
                    return Response2.builder(request, Constants.Status.BAD_REQUEST).build();
                }
                MediaInfo info = new MediaInfo(MediaType.getMediaType(Integer.parseInt(state[2])));
                info.setSequence(sequence.incrementAndGet());
                String mediaId = MediaUris.toMediaUri(info);
                String path = MediaUris.toUri(info, mediaId);
                media.put(path, bytes);
                String body = "{\"uri\":\"" + mediaUrl + path + "\",\"mediaId\":\"" + mediaId + "\"}";
                return answer(request, state[0] + "&" + state[1], body.getBytes("UTF-8"));
            }
        });
        server.register("/up/abt", new ImServer.Handler() {
            @Override
            public Response2 handle(ServerConnection connection, Request2 request) {
                upload.tasks.remove(state(request)[0]);
                return ImServer.ok(request);
            }
        });
    }

    /** The fragment idx is appended when it is the next one; a fragment sent again is taken as received. */
    private synchronized boolean append(String taskId, int idx, byte[] body) {
        ByteArrayOutputStream bytes = tasks.get(taskId);
        if (bytes == null) {
            return false;
        }
        if (body != null && body.length > 0 && idx == next.get(taskId)) {
            bytes.write(body, 0, body.length);
            next.put(taskId, idx + 1);
        }
        return true;
    }

    /** up-req: taskId;idx;mediaType[;flag=...][;crc32=...] */
    private static String[] state(Request2 request) {
        return request.getHeader("up-req").split(";");
    }

    private static Response2 answer(Request2 request, String upResp, byte[] body) {
        Response2.ResponseBuilder builder = Response2.builder(request, Constants.Status.OK).addHeader("up-resp", upResp);
        if (body != null) {
            builder.setBody(body);
        }
        return builder.build();
    }

    private static synchronized void startMediaHost(Properties settings) {
        if (mediaUrl != null) {
            return;
        }
        String host = settings.getProperty("host", "127.0.0.1");
        try {
            HttpServer http = HttpServer.create(
                    new InetSocketAddress(host, Integer.parseInt(settings.getProperty("media.port", "0"))), 0);
            http.createContext("/media/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    byte[] bytes = find(exchange.getRequestURI().getPath().substring("/media/".length()));
                    exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
                    if (bytes != null) {
                        OutputStream out = exchange.getResponseBody();
                        out.write(bytes);
                        out.close();
                    }
                    exchange.close();
                }
            });
            http.start();
            mediaUrl = "http://" + host + ":" + http.getAddress().getPort() + "/media/";
        } catch (IOException e) {
            throw new IllegalStateException("media host not started", e);
        }
        System.out.println("Media host of the stand-in (the client's files/media.txt): " + mediaUrl);
    }

    /** The file of a path, or of the thumb or webp form of its path (name.120.jpg, name.jpg_.webp). */
    private static byte[] find(String path) {
        byte[] bytes = media.get(path);
        for (Map.Entry<String, byte[]> entry : media.entrySet()) {
            String key = entry.getKey();
            if (bytes == null && path.startsWith(key.substring(0, key.lastIndexOf('.') + 1))) {
                bytes = entry.getValue();
            }
        }
        return bytes;
    }
}
