/*
 * Chooses the server URI for each connection. A fixed URI from the extension wins; otherwise URIs
 * are taken in turn from a list loaded from file storage or, if that is empty, fetched from the
 * VIP server, with the default URI as fallback. The fetch runs on its own thread through the
 * IoExecutor while the caller waits up to one second on a latch under lock. The fetched list is
 * then written back to storage, each URI carrying any expiry the server gave.
 */
package unnamed;

import com.selrovel.protocol.android.Extension;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * get server uris from vip server and resolver server uri
 */
public class ServerUriResolver {
    /**
     * One hour in milliseconds (3600000), the smallest expiry accepted from the expired header.
     */
    public static final int DEFAULT_EXPIRE_MILLIS = (int) TimeUnit.HOURS.toMillis(1);

    /**
     * Guards list loading and roundRobinIndex in nextServerUri.
     */
    private final Object lock = new Object();
    private Extension extension;
    private IoExecutor ioExecutor;
    private URI defaultServerUri = null;
    private URI vipServerUri;
    private URI[] serverUris;
    private FileStore fileStorage;

    /**
     * Grows by one per call; Math.abs in nextServerUri keeps the index in range even after the
     * counter overflows to a negative value.
     */
    private int roundRobinIndex;

    private Logger2 logger = LoggerRegistry.getActiveLogger();

    public ServerUriResolver(Extension extension, IoExecutor ioExecutor, FileStore fileStorage) {
        this.extension = extension;
        this.ioExecutor = ioExecutor;
        this.fileStorage = fileStorage;
        if (extension != null) {
            defaultServerUri = extension.defaultServerURI();
            vipServerUri = extension.vipServerUri();
        }
    }

    /**
     * With three URIs and roundRobinIndex 4, the call returns serverUris[1] and leaves the index
     * at 5. When storage and the fetch both give nothing, it returns defaultServerUri, which is
     * null without an extension.
     */
    public URI nextServerUri() {
        if (extension != null && extension.fixedServerURI() != null) {
            return extension.fixedServerURI();
        }
        synchronized (lock) {
            if (isServerListEmpty()) {
                loadFromStorage();
                if (isServerListEmpty()) refreshServerList(1000); // try first with 1 second
            }
            if (isServerListEmpty()) return defaultServerUri;
            return serverUris[Math.abs(roundRobinIndex++ % serverUris.length)];
        }
    }

    private boolean isServerListEmpty() {
        return serverUris == null || serverUris.length == 0;
    }

    /**
     * Does nothing without a VIP URI. The lookup runs as a signalThread IoTask so the caller waits
     * at most timeoutMillis on the latch; if the wait runs out, the task may still set serverUris
     * later. An empty fetched list leaves serverUris as it was.
     */
    private void refreshServerList(final int timeoutMillis) {
        if (vipServerUri != null) {
            try {
                final CountDownLatch latch = new CountDownLatch(1);
                ioExecutor.execute(new IoExecutor.IoTask("lookup", 0, true) {
                    @Override public void run() {
                        try {
                            logger.info("lookup lws uris from " + vipServerUri);
                            List<URI> uris = fetchServerList(vipServerUri, timeoutMillis);
                            logger.info("get lws uris  " + uris);
                            if (uris != null && uris.size() > 0)
                                serverUris = uris.toArray(new URI[uris.size()]);
                            saveToStorage(serverUris);
                        } catch (Exception e) {
                            logger.logException("load from server error", e);
                        } finally {
                            latch.countDown();
                        }
                    }
                });
                latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                logger.logException("failed to lookup lws uri", e);
            }
        }
    }

    private List<URI> fetchServerList(URI vipServer, int timeoutMillis) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) vipServer.toURL().openConnection();
        conn.setConnectTimeout(timeoutMillis);
        conn.setReadTimeout(timeoutMillis);
        try {
            return readServerList(conn);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Requires status 200. The expired header holds milliseconds: 600000 is raised to 3600000,
     * giving an expiry of now plus one hour. A non-positive or non-numeric value leaves expiredAt
     * at 0, so no expiry is added.
     */
    private List<URI> readServerList(HttpURLConnection conn) throws Exception {
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.connect();
        int code = conn.getResponseCode();
        if (code != 200) throw new IllegalStateException("Status code is " + code);
        long expiredAt = 0;
        String intervalStr = conn.getHeaderField("expired");
        if (intervalStr != null) {
            try {
                int interval = Integer.valueOf(intervalStr);
                if (interval > 0) {
                    if (interval < DEFAULT_EXPIRE_MILLIS) interval = DEFAULT_EXPIRE_MILLIS;
                    expiredAt = System.currentTimeMillis() + interval;
                }
            } catch (NumberFormatException e) {
                // ignore
            }
        }
        InputStream inputStream = conn.getInputStream();
        try {
            return parseUriList(inputStream, expiredAt);
        } finally {
            inputStream.close();
        }
    }

    /**
     * Trimmed, non-empty lines go into a HashSet, so duplicates are dropped and line order is not
     * kept.
     */
    private List<URI> parseUriList(InputStream inputStream, final long expired) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        Set<String> uris = new HashSet<String>();
        while (true) {
            String line = reader.readLine();
            if (line == null) break;
            line = line.trim();
            if (!StringUtils.isEmpty(line)) uris.add(line);
        }
        return withExpiry(new ArrayList<String>(uris), expired);
    }

    private List<URI> withExpiry(final List<String> list, final long expired) {
        return new AbstractList<URI>() {
            @Override public URI get(int index) {
                return uriAt(index);
            }

            public URI uriAt(int location) {
                String line = list.get(location);
                if (expired > 0) {
                    if (line.contains("?")) line += "&expired=" + expired;
                    else line += "?expired=" + expired;
                }
                return URI.create(line);
            }

            @Override public int size() {
                return list.size();
            }
        };
    }

    /**
     * Writes one URI per line, the form parseUriList reads back.
     */
    private void saveToStorage(URI[] cache) throws FileNotFoundException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(outputStream);
        for (URI uri : cache) {
            out.println(uri);
        }
        fileStorage.save(outputStream.toByteArray());
    }

    /**
     * Stored lines already carry any expired parameter, so they are parsed with expiry 0. Null
     * bytes, an IOException or an empty file leave serverUris unchanged.
     */
    private void loadFromStorage() {
        try {
            byte[] bytes = fileStorage.read();
            if (bytes != null) {
                List<URI> uris = parseUriList(new ByteArrayInputStream(bytes), 0);
                if (!uris.isEmpty()) serverUris = uris.toArray(new URI[uris.size()]);
            }
        } catch (IOException e) {
            // ignore
        }
    }
}
