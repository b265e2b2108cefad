package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class PendingQueue {
    // Sentinel that wakes a blocked poll without handing out a message
    private static final Message EMPTY_MESSAGE = Request2.create("");
    final String vhost;
    Logger2 logger = LoggerRegistry.getActiveLogger();
    private volatile boolean connected = false;
    public volatile boolean authenticated = false;
    final ReentrantLock connectLock = new ReentrantLock();
    final ReentrantLock authLock = new ReentrantLock();
    private BlockingQueue<Message> pollingQueue = new LinkedBlockingQueue<Message>();
    private List<Message> noAuthWaiting = new ArrayList<Message>();
    private List<Message> noConnectedWaiting = new ArrayList<Message>();
    private Set<String> noAuthUris = new HashSet<String>();

    public PendingQueue(String vhost) {
        this.vhost = vhost;
        noAuthUris.add("/!");
        noAuthUris.add("/reg");
        noAuthUris.add("/auth");
        noAuthUris.add("/subscribe");
        noAuthUris.add("/r/LwpLog");
    }

    public void addNoAuthUris(List<String> uris) {
        if (uris != null) {
            noAuthUris.addAll(uris);
        }
    }


    public void clear() {
        pollingQueue.clear();
        noAuthWaiting.clear();
        noConnectedWaiting.clear();
    }


    public void put(Message f) {
        if (f instanceof Response2) {
            pollingQueue.add(f);
        } else if (!authenticated && requiresAuth(f)) {
            try {
                authLock.lock();
                if(authenticated) {
                    logger.info(String.format("[Pending] concurrent auth put %s %s", f.startLine, f.describe()));
                    pollingQueue.add(f);
                } else {
                    logger.info(String.format("[Pending] put in noAuthWaiting %s %s", f.startLine, f.describe()));
                    noAuthWaiting.add(f);
                }
            } finally {
                authLock.unlock();
            }
        } else if (connected) {
            logger.info(String.format("[Pending] put in polling %s %s", f.startLine, f.describe()));
            pollingQueue.add(f);
        } else {
            try {
                connectLock.lock();
                if(connected) {
                    logger.info(String.format("[Pending] concurrent connect put %s %s", f.startLine, f.describe()));
                    pollingQueue.add(f);
                } else {
                    logger.info(String.format("[Pending] put in noConnectedWaiting %s %s", f.startLine, f.describe()));
                    noConnectedWaiting.add(f);
                }
            } finally {
                connectLock.unlock();
            }
        }
    }


    public Message poll(long timeoutMs) {
        try {
            Message frame = pollingQueue.poll(timeoutMs, TimeUnit.MILLISECONDS);
            return frame != EMPTY_MESSAGE ? frame : null;
        } catch (InterruptedException e) {
            return null;
        }
    }

    public boolean remove(Message f) {
        boolean removed = pollingQueue.remove(f);
        authLock.lock();
        try {
            removed |= noAuthWaiting.remove(f);
        } finally {
            authLock.unlock();
        }
        connectLock.lock();
        try {
            removed |= noConnectedWaiting.remove(f);
        } finally {
            connectLock.unlock();
        }
        return removed;
    }

    public boolean isEmpty() {
        return noAuthWaiting.isEmpty() && pollingQueue.isEmpty() && noConnectedWaiting.isEmpty();
    }



    public void onAuthenticated() {
        try {
            authLock.lock();
            authenticated = true;
            for (Message f : noAuthWaiting) {
                logger.info(String.format("[Pending] auth put polling %s %s", f.startLine, f.describe()));
                pollingQueue.add(f);
            }
            noAuthWaiting.clear();
        } finally {
            authLock.unlock();
        }
    }


    public void onUnauthenticated() {
        authenticated = false;
    }

    public void onConnected() {
        try {
            connectLock.lock();
            connected = true;
            for (Message f : noConnectedWaiting) {
                logger.info(String.format("[Pending] connected put polling %s %s", f.startLine, f.describe()));
                pollingQueue.add(f);
            }
            noConnectedWaiting.clear();
        } finally {
            connectLock.unlock();
        }
    }

    public void onDisconnected() {
        connected = false;
    }

    public void signalEnd() {
        if(pollingQueue.isEmpty()) {
            pollingQueue.add(EMPTY_MESSAGE);
        }
    }

    // Requests whose url starts with a no-auth prefix pass without auth and get the vhost header
    public boolean requiresAuth(Message f) {
        if (!(f instanceof Response2)) {
            Request2 request = (Request2) f;
            if (!request.hasAttr(RequestFlags.SKIP_AUTH)) {
                String uri = request.getUrl();
                for (String path : noAuthUris) {
                    if (uri.startsWith(path)) {
                        if(!request.hasHeader("vhost") && vhost != null) {
                            request.setHeader("vhost", vhost);
                        }
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }
}
