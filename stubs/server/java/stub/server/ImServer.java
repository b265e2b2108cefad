// The IM server stand-in for tests and local runs: not shipped in the app. It speaks LWP (tcp://, and lws:// when
// the client sends a WTLS handshake) on a loopback port, through the project's own MessageCodec, Request2 and
// Response2. Later layers add their calls with register(uri, handler).
package stub.server;

import com.selrovel.protocol.core.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.crypto.Cipher;

import unnamed.Message;
import unnamed.MessageId;
import unnamed.Request2;
import unnamed.Response2;

public class ImServer {

    /**
     * Answers a request; null leaves it unanswered (the handler may answer later through the connection).
     */
    public interface Handler {
        Response2 handle(ServerConnection connection, Request2 request) throws Exception;
    }

    /** The paths a connection may call before a user is bound to it (and the uploads of side connections). */
    static final String[] NO_USER_PREFIXES = {"/!", "/reg", "/auth", "/subscribe", "/r/LwpLog",
            "/r/OAuthI/refreshToken", "/r/OAuthI/login", "/r/OAuthI/sendLoginSms", "/up/"};

    private final Properties settings;
    final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    final Map<String, Set<ServerConnection>> users = new ConcurrentHashMap<String, Set<ServerConnection>>();
    private final Map<String, Map<String, Request2>> unacked = new ConcurrentHashMap<String, Map<String, Request2>>();
    final Set<ServerConnection> connections = new CopyOnWriteArraySet<ServerConnection>();
    private ServerSocket serverSocket;

    public ImServer(Properties settings) {
        this.settings = settings;
        register("/!", new Handler() {
            @Override
            public Response2 handle(ServerConnection connection, Request2 request) {
                return ok(request);
            }
        });
        register("/reg", new Handler() {
            @Override
            public Response2 handle(ServerConnection connection, Request2 request) {
                String token = request.getHeader("token");
                return token == null ? ok(request) : bind(connection, request, token);
            }
        });
        register("/subscribe", new Handler() {
            @Override
            public Response2 handle(ServerConnection connection, Request2 request) {
                return bind(connection, request, request.getHeader("token"));
            }
        });
        UploadHandlers.register(this, settings);
    }

    /** The settings in stubs/server.properties, host and port overridden by LWP_HOST and LWP_PORT. */
    public static Properties settings() throws IOException {
        Properties properties = new Properties();
        File file = new File("stubs/server.properties");
        if (file.exists()) {
            InputStream in = new FileInputStream(file);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        }
        if (System.getenv("LWP_HOST") != null) {
            properties.setProperty("host", System.getenv("LWP_HOST"));
        }
        if (System.getenv("LWP_PORT") != null) {
            properties.setProperty("port", System.getenv("LWP_PORT"));
        }
        return properties;
    }

    public static void main(String[] args) throws Exception {
        ImServer server = new ImServer(settings());
        System.out.println("IM server stand-in listening on tcp://" + server.settings.getProperty("host", "127.0.0.1")
                + ":" + server.start());
        RpcDispatcher dispatcher = RpcDispatcher.install(server);
        HaloBiz.install(dispatcher, Chats.install(server, dispatcher), System.out);
        System.out.println("sign-in service (files/login.txt) on http://" + server.settings.getProperty("host", "127.0.0.1")
                + ":" + Accounts.install(server, dispatcher, System.out).startHttp(server.settings.getProperty("host",
                "127.0.0.1"), Integer.parseInt(server.settings.getProperty("login.port", "0"))));
    }

    /** Listens on the host and port of the settings and gives the port taken (a restart after stop() takes it again). */
    public int start() throws IOException {
        serverSocket = new ServerSocket(Integer.parseInt(settings.getProperty("port", "0")), 50,
                InetAddress.getByName(settings.getProperty("host", "127.0.0.1")));
        settings.setProperty("port", String.valueOf(serverSocket.getLocalPort()));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Socket socket = serverSocket.accept();
                        ServerConnection connection = new ServerConnection(ImServer.this, socket);
                        connections.add(connection);
                        new Thread(connection, "im-connection").start();
                    }
                } catch (IOException stopped) {
                    // the server socket was closed
                }
            }
        }, "im-accept");
        accept.start();
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
        dropConnections();
    }

    /** Closes every client connection, as a server restart or a network cut would. */
    public void dropConnections() {
        for (ServerConnection connection : connections) {
            connection.close();
        }
    }

    /** A uri is served exactly, or by prefix when it ends with "*". */
    public void register(String uri, Handler handler) {
        handlers.put(uri, handler);
    }

    public String issueToken(String user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    public String userOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public static Response2 ok(Request2 request) {
        return Response2.builder(request, Constants.Status.OK).build();
    }

    /** Sends a request to every connection of the user; it is sent again after each bind until answered. */
    public void push(String user, Request2 push) {
        if (push.getMid() == null) {
            push.setMid(MessageId.generate());
        }
        pending(user).put(push.getId(), push);
        Set<ServerConnection> bound = users.get(user);
        if (bound != null) {
            for (ServerConnection connection : bound) {
                connection.send(push);
            }
        }
    }

    private synchronized Map<String, Request2> pending(String user) {
        Map<String, Request2> map = unacked.get(user);
        if (map == null) {
            map = new LinkedHashMap<String, Request2>();
            unacked.put(user, map);
        }
        return map;
    }

    private Response2 bind(ServerConnection connection, Request2 request, String token) {
        String user = userOfToken(token);
        if (user == null) {
            return Response2.builder(request, Constants.Status.UNAUTHORIZED).build();
        }
        connection.send(ok(request));
        connection.user = user;
        Set<ServerConnection> bound = users.get(user);
        if (bound == null) {
            bound = new CopyOnWriteArraySet<ServerConnection>();
            users.put(user, bound);
        }
        bound.add(connection);
        Map<String, Request2> pending = pending(user);
        synchronized (this) {
            for (Request2 push : pending.values()) {
                connection.send(push);
            }
        }
        return null;
    }

    void onClose(ServerConnection connection) {
        connections.remove(connection);
        if (connection.user != null && users.containsKey(connection.user)) {
            users.get(connection.user).remove(connection);
        }
    }

    void onMessage(ServerConnection connection, Message message) throws Exception {
        if (message instanceof Response2) {
            if (connection.user != null) {
                synchronized (this) {
                    pending(connection.user).remove(message.getId());
                }
            }
            return;
        }
        Request2 request = (Request2) message;
        String uri = request.getUrl();
        Handler handler = handlers.get(uri);
        for (Map.Entry<String, Handler> entry : handlers.entrySet()) {
            String key = entry.getKey();
            if (handler == null && key.endsWith("*") && uri.startsWith(key.substring(0, key.length() - 1))) {
                handler = entry.getValue();
            }
        }
        Response2 response;
        if (handler == null) {
            response = Response2.builder(request, Constants.Status.BAD_REQUEST).build();
        } else if (connection.user == null && needsUser(uri)) {
            response = Response2.builder(request, Constants.Status.UNAUTHORIZED).build();
        } else {
            response = handler.handle(connection, request);
        }
        if (response != null) {
            connection.send(response);
        }
    }

    static boolean needsUser(String uri) {
        for (String prefix : NO_USER_PREFIXES) {
            if (uri.startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }

    byte[] unsealWtlsKey(byte[] sealed) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(settings.getProperty("wtls.key"))));
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(sealed);
    }
}
