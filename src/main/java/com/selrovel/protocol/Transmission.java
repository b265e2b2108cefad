/*
 * Runs a client message transport over one master connection and up to three slaver connections,
 * matching responses to the requests that caused them and timing those requests out. The send
 * method records each request in pending, schedules a Timeout for it, and queues the message in
 * waiting or slaverWaiting according to USE_SLAVER. Connections pull messages through poll and
 * report back through onRead and the lifecycle callbacks, which move queue state through connected
 * and authenticated. When a connection fails or drops, retrieveAfterClosed requeues its unanswered
 * requests or answers them locally. Network changes and request timeouts start MayDieConnection
 * probes, and listener notifications always run as tasks on the IoExecutor.
 */
package com.selrovel.protocol;

import com.selrovel.protocol.android.AidlAgent;
import com.selrovel.protocol.android.Extension;
import com.selrovel.protocol.android.LWP;
import com.selrovel.protocol.android.NetworkListener;
import com.selrovel.protocol.android.Reply;
import com.selrovel.protocol.connection.Connection;
import com.selrovel.protocol.core.Constants;
import com.selrovel.protocol.network.Network;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import unnamed.BioPoll;
import unnamed.Callback2;
import unnamed.CommandReceiver;
import unnamed.FileStore;
import unnamed.IoExecutor;
import unnamed.IoPoll;
import unnamed.KeepConnect;
import unnamed.Logger2;
import unnamed.LoggerRegistry;
import unnamed.Message;
import unnamed.MessageId;
import unnamed.NioPoll;
import unnamed.PendingQueue;
import unnamed.PublicKeyStore;
import unnamed.Registrar;
import unnamed.Request2;
import unnamed.RequestFlags;
import unnamed.RequestRouter;
import unnamed.Response2;
import unnamed.ServerUriResolver;

public class Transmission implements Connection.ConnectionListener2, Connection.PollQueue, Network.ChangeListener, RequestFlags, KeepConnect.Callback, CommandReceiver.CommandHandler {
    /**
     * Requests sent but not yet answered, keyed by request id. Entries are added by send, removed
     * by onRead or Timeout, and cleared by reset. Whichever of onRead and Timeout removes an entry
     * first is the one that delivers the reply.
     */
    final Map<String, Request2> pending = new HashMap<String, Request2>();
    /**
     * Holds the scheduled Timeout for each pending id under the same key, so that onRead can
     * cancel the task through ioExecutor.remove once a response arrives.
     */
    final Map<String, Timeout> timeoutTasks = new HashMap<String, Timeout>();
    /**
     * A single probe request shared by every MayDieConnection. It is enqueued straight onto a
     * connection without going through send, so it never enters pending and never gets a Timeout.
     */
    Request2 mayDieRequest = Request2.create("/!", new MessageId("0", 0));
    Logger2 logger = LoggerRegistry.getActiveLogger();
    /**
     * Volatile because IO threads read it in poll and putBack, while initConnection replaces it
     * and the disconnect callbacks clear it.
     */
    volatile Connection master;
    PendingQueue waiting;
    /**
     * One queue serves every slaver connection, so any slaver can take any message put here.
     */
    PendingQueue slaverWaiting;
    volatile List<Connection> slavers;
    IoExecutor ioExecutor;
    IoPoll ioPoll;
    List<NetworkListener> listeners;
    KeepConnect keepConnect;
    ServerUriResolver scheduleEngine;
    /**
     * Stays null until the first onChange call. Poll treats null as not WIFI, and onConnected logs
     * it as unknown.
     */
    Network.State lastNetworkState;
    Extension extension;

    /**
     * Both queues get the same vhost and the same no-auth URIs. This lets those URIs leave before
     * the queue is marked authenticated, while pollMaster holds back everything else.
     */
    public Transmission(IoExecutor ioExecutor, Extension connectionEndpoint,
                        FileStore fileStorage) {
        this.extension = connectionEndpoint;
        String vhost = this.extension.getVhost();
        this.waiting = new PendingQueue(vhost);
        this.slaverWaiting = new PendingQueue(vhost);
        this.slavers = new LinkedList<Connection>();
        this.ioExecutor = ioExecutor;
        this.listeners = new ArrayList<NetworkListener>();
        this.keepConnect = new KeepConnect(ioExecutor, this);
        this.scheduleEngine = new ServerUriResolver(connectionEndpoint, ioExecutor, fileStorage);
        // This is a static assignment, so the key set of the most recently constructed instance
        // applies to all of them.
        PublicKeyStore.pubkeys = connectionEndpoint.pubkeys();
        this.waiting.addNoAuthUris(connectionEndpoint.registration().noAuthUrls());
        this.slaverWaiting.addNoAuthUris(connectionEndpoint.registration().noAuthUrls());
    }

    public void reset() {
        reset(Connection.RESET_CLOSE_ERROR);
    }

    public void destroy() {
        reset(Connection.DESTROY_CLOSE_ERROR);
    }

    /**
     * The queues and pending are emptied before the close task is scheduled, so dropped requests
     * get no reply. Their Timeout tasks stay scheduled, but when they run they find no pending
     * entry and do nothing.
     */
    private void reset(IOException cause) {
        waiting.clear();
        slaverWaiting.clear();
        pending.clear();
        close(cause);
    }

    /**
     * Makes sure the connections exist before pinging, so a missing master is created even though
     * this ping is skipped.
     */
    public void heartbeat() {
        checkConnection();
        ping();
    }

    private void ping() {
        try {
            if (master != null && master.connected) {
                // The ping travels through send like any request, so it gets a Timeout of
                // MAY_DIE_WAIT. If no answer comes in time, Timeout starts a MayDieConnection
                // probe on the connection the ping was written to.
                Request2 ping = Request2.create("/!", new MessageId("0", 0), (int) Config.MAY_DIE_WAIT);
                ping.attr(HEARTBEAT).set(true);
                // The empty reply stops onRead from logging an error about a missing reply when
                // the ping response arrives.
                ping.setReply(new Reply<Response2>() {
                    @Override
                    public void on(Response2 response2) {

                    }
                });

                send(ping);
            } else {
                logger.info("[Ping] master not connected");
            }
        } catch (Exception e) {
            logger.logException("[Ping] error", e);
        }
    }

    /**
     * A master is created only when none exists. A slaver is attempted only while slaver messages
     * are waiting, and initConnection caps the slaver count.
     */
    private void checkConnection() {
        if (master == null) {
            initConnection(Config.IO_TYPE, ConnectType.MASTER);
        }
        if (!slaverWaiting.isEmpty()) {
            initConnection(Config.IO_TYPE, ConnectType.SLAVER);
        }
    }

    /**
     * Synchronized with retrieveAfterClosed, so creating a connection and recovering messages from
     * one do not interleave. Only a master gets a Registrar. If three slavers already exist, the
     * connection stays null, a null is logged and nothing starts.
     */
    synchronized void initConnection(Connection.IOType ioType, ConnectType connectType) {
        Connection connection = null;
        checkIOPoll(ioType);
        if (connectType == ConnectType.MASTER) {
            Registrar registrar = null;
            if (extension != null) {
                registrar = new Registrar(this, extension);
            }
            connection = ioPoll.createConnection(this, registrar);
            master = connection;
        } else {
            if (slavers.size() < ConnectType.SLAVER.max) {
                connection = ioPoll.createConnection(this, null);
                slavers.add(connection);
            }
        }

        logger.info(String.format("[Connection] init connect %s %s %s", ioType, connectType, connection == null ? "null" : connection.describe()));
        if (connection != null) {
            startConnection(connection);
        }
    }

    /**
     * An existing poll of the requested type is kept. A poll of the other type is stopped and
     * replaced, and any failure while doing so is only logged.
     */
    void checkIOPoll(Connection.IOType ioType) {
        if (ioType == Connection.IOType.NIO) {
            try {
                if (ioPoll != null) {
                    if (ioPoll instanceof NioPoll) {
                        return;
                    }
                    ioPoll.stop();
                }
                ioPoll = new NioPoll(ioExecutor, this);
                ioPoll.start();
            } catch (Exception e) {
                logger.logException("[IO] nio poll error", e);
            }
        }

        if (ioType == Connection.IOType.BIO) {
            try {
                if (ioPoll != null) {
                    if (ioPoll instanceof BioPoll) {
                        return;
                    }
                    ioPoll.stop();
                }
                ioPoll = new BioPoll(ioExecutor, this);
                ioPoll.start();
            } catch (Exception e) {
                logger.logException("[IO] bio poll error", e);
            }
        }
    }

    /**
     * Two tasks are queued: one connects to the next server URI from the resolver, and a watchdog
     * created with a 60000 ms delay argument closes the connection with a ConnectException if it
     * is still neither connected nor closed.
     */
    private void startConnection(final Connection connection) {
        ioExecutor.execute(new IoExecutor.IoTask("connect") {
            @Override
            public void run() {
                connection.connect(scheduleEngine.nextServerUri());
            }
        });

        ioExecutor.execute(new IoExecutor.IoTask("connect-timeout", 60000L) {
            @Override
            public void run() {
                if (!connection.connected && !connection.closed) {
                    connection.close(new Connection.ConnectException("connect timeout"));
                }
            }
        });
    }

    /**
     * The request is timestamped, recorded and given its Timeout before it is queued, so the
     * timeout also counts time spent waiting in a queue. For example, a 20000 ms request that sits
     * queued while the master is down is pulled from the queue and answered REQUEST_TIMEOUT after
     * 20000 ms.
     */
    public void send(Message message) {
        if (message instanceof Request2) {
            Request2 request = (Request2) message;
            if (request.getMid() == null) {
                request.setMid(MessageId.generate());
            }
            request.setPendTime(System.currentTimeMillis());
            String id = request.getId();
            pending.put(id, request);
            Timeout timeout = new Timeout(request);
            timeoutTasks.put(id, timeout);
            ioExecutor.execute(timeout);
        }

        // Messages marked USE_SLAVER start a slaver when none exists. Other messages, including
        // push responses that are not Request2, go to the master queue.
        if (message.hasAttr(USE_SLAVER)) {
            if (slavers.isEmpty()) {
                initConnection(Config.IO_TYPE, ConnectType.SLAVER);
            }
            slaverWaiting.put(message);
        } else {
            waiting.put(message);
        }

        // Wakes the poll so an idle connection picks up the new message.
        if (ioPoll != null) {
            ioPoll.wakeup();
        }
    }

    /**
     * Builds a response on the client with the given status and delivers it the same way onRead
     * delivers a server response, either to AIDL or to the reply. Errors are logged so that
     * callers inside poll loops and timeouts carry on.
     */
    private void localResponse(Request2 request, Constants.Status status) {
        try {
            Response2 response = Response2.builder(request, status).build();
            request.setEndTime(System.currentTimeMillis());
            logAccess(request, response);
            if (request.getBoolean(FROM_AIDL)) {
                AidlAgent.onReceive(response);
            } else if (request.getReply() != null) {
                request.getReply().on(response);
            }
        } catch (Exception e) {
            logger.logException("[Request] local response error ", e);
        }
    }

    /**
     * A response is matched by id. Its pending entry, Timeout and message-cache entry are all
     * removed before delivery, so a late Timeout does nothing and retrieveAfterClosed will not
     * retry the request.
     */
    @Override
    public void onRead(Connection connection, Message message) {
        if (message instanceof Response2) {
            String id = message.getId();

            Request2 request = pending.remove(id);
            Timeout timeout = timeoutTasks.remove(id);
            if (timeout != null) {
                ioExecutor.remove(timeout);
            }
            connection.getMessageCache().remove(id);

            // A null here means Timeout already answered the request or it was never recorded, so
            // the response is only logged.
            if (request == null) {
                logger.warn(String.format("[Request] Receive response after timeout %s %s", ((Response2) message).getStartLine(), message.getId()));
            } else {
                request.setEndTime(System.currentTimeMillis());
                Response2 response = (Response2) message;

                logAccess(request, response);

                hackSubscribeResponse(request, response);

                if (request.getBoolean(FROM_AIDL)) {
                    AidlAgent.onReceive(message);
                } else if (request.getReply() == null) {
                    logger.error("[Request] Reply is null " + request.getStartLine());
                } else {
                    request.getReply().on(response);
                }
            }

        } else {
            // Anything other than a Response2 is handled as a server push request.
            final Request2 request = (Request2) message;
            int hs = request.attr(HEADER_SIZE).get();
            int bs = request.attr(BODY_SIZE).get();
            // The logged size counts the header twice. For example, a header of 10 and a body of
            // 100 is logged as 120.
            logger.info(String.format("[Push] receive %s %s %s", request.getStartLine(), request.getId(), (hs * 2 + bs)));
            logger.debugFormat("[Push] size %s %s", hs, bs);

            // String.matches needs the whole start line to equal /push/lwp. Such pushes, and all
            // pushes when LWP.aidl is false, are dispatched locally. Everything else is forwarded
            // to AIDL.
            if (request.getStartLine().matches("/push/lwp") || !LWP.aidl) {
                request.setReply(new Reply<Response2>() {
                    @Override
                    public void on(Response2 response) {
                        // The push response always goes on the master queue, even if the push
                        // arrived on a slaver.
                        waiting.put(response);
                        logger.info(String.format("[Push] callback %s %s %s", request.getStartLine(), request.getId(), response.getStartLine()));
                    }
                });
                RequestRouter.dispatch(request);
            } else {
                AidlAgent.onReceive(message);
            }
        }
    }

    /**
     * Hands a /subscribe response and its token to the master's registrar. The callback marks the
     * master registered and, on success, reports it connected to its listener. This relies on
     * master being non-null when the response arrives.
     */
    private void hackSubscribeResponse(Request2 request, Response2 response) {
        if (request.getStartLine().matches("/subscribe")) {
            String token = request.getHeader("token");
            Callback2<Registrar.RegisterResult> callback2 = new Callback2<Registrar.RegisterResult>() {
                @Override
                public void apply(Registrar.RegisterResult result) {
                    master.registered = true;
                    if (result.isSuccess()) {
                        master.listener.onConnected(master);
                    }
                }
            };
            master.registrar.handleSubscribeResponse(callback2, token, response);
        }
    }

    /**
     * Returns true only for a /subscribe request whose token equals the registrar's current token,
     * meaning that token is already subscribed.
     */
    private boolean hackSubscribeRequest(Request2 request) {

        boolean subscribe = false;
        if (request.getStartLine().matches("/subscribe")) {
            String token = request.getHeader("token");
            if (master.registrar.getToken() != null && master.registrar.getToken().equals(token)) {
                subscribe = true;
            }
        }
        return subscribe;
    }

    /**
     * On the master, a duplicate subscribe is answered OK locally and a WIFI_ONLY request off WIFI
     * is answered REQUEST_CANCELLED locally. Each skipped message recurses to poll again, which
     * waits up to another timeout. Slavers read slaverWaiting directly. Any exception is logged
     * and null is returned.
     */
    @Override
    public Message poll(Connection connection, long timeout) {
        Message message = null;
        try {
            if (connection == master) {
                message = pollMaster(connection, timeout);
                if (message instanceof Request2) {
                    if (hackSubscribeRequest((Request2) message)) {
                        localResponse((Request2) message, Constants.Status.OK);
                        message = poll(connection, timeout);
                    } else {
                        if (message.getBoolean(WIFI_ONLY) && (lastNetworkState == null || lastNetworkState.type != Network.Type.WIFI)) {
                            localResponse((Request2) message, Constants.Status.REQUEST_CANCELLED);
                            message = poll(connection, timeout);
                        }
                    }
                }

            } else {
                message = slaverWaiting.poll(timeout);
            }
        } catch (Exception e) {
            logger.logException("[IO] poll message error", e);
        }
        return message;
    }

    @Override
    public void putBack(Connection connection, Message write) {
        logger.info(String.format("[Request] put back %s %s", write.getStartLine(), write.getId()));
        if (master == connection) {
            waiting.put(write);
        } else {
            slaverWaiting.put(write);
        }
    }

    @Override
    public void wakeup() {
        waiting.signalEnd();
    }

    @Override
    public void putPending(Message write, Connection connection) {
        if (write instanceof Request2) {
            Request2 request = (Request2) write;
            request.setSendTime(System.currentTimeMillis());
            write.attr(CONNECTION).set(connection);
        }
    }

    /**
     * An OK status runs this class's own onConnected for the master. UNAUTHORIZED asks the
     * registration to refresh its token, and other statuses are ignored. onRead passes the
     * response through hackSubscribeResponse before this reply runs.
     */
    public void subscribe(String token) {
        final Request2 request = Request2.create("/subscribe", 20000);
        request.setHeader("token", token);
        request.setReply(new Reply<Response2>() {
            @Override
            public void on(Response2 response) {
                if (response.getStatus() == Constants.Status.OK) {
                    onConnected(master);
                } else if (response.getStatus() == Constants.Status.UNAUTHORIZED) {
                    extension.registration().refreshToken();
                }
            }
        });
        send(request);
    }

    /**
     * A message taken from a closed connection is put back. So is one that needs auth while the
     * queue is unauthenticated. Returning null lets the caller poll again later.
     */
    private Message pollMaster(Connection connection, long timeout) throws InterruptedException {
        Message message;
        message = waiting.poll(timeout);

        if (connection.closed && message != null) {
            logger.debug("[trace] " + connection.describe() + " " + message.getStartLine());
            waiting.put(message);
            message = null;
        } else if (!waiting.authenticated && message != null && waiting.requiresAuth(message)) {
            logger.debug("[trace] " + connection.describe() + ", NotAuth yet " + message.getStartLine());
            waiting.put(message);
            message = null;
        }
        return message;
    }

    /**
     * The state is stored first so that poll's WIFI check sees the new network. On a usable
     * network, the current master is probed with a 30 second wait before checkConnection runs. On
     * loss of the network, everything is closed with the network-change error, which closeGrace
     * then filters.
     */
    @Override
    public void onChange(Network.State networkInfo) {
        logger.info("[Network] network change " + networkInfo);
        try {
            lastNetworkState = networkInfo;
            if (networkInfo.connected) {
                if (master != null && master.connected) {
                    ioExecutor.execute(new MayDieConnection(master, (int) TimeUnit.SECONDS.toMillis(30)));
                }
                checkConnection();
            } else {
                close(Connection.NETWORK_CHANGE_CLOSE_ERROR);
            }
        } catch (Throwable e) {
            logger.logException("[Network] change error", e);
        }
    }

    /**
     * The close work runs on the IO executor. Slavers are copied first because closing one can run
     * onDisconnected, which removes it from the list.
     */
    public void close(final IOException error) {
        ioExecutor.execute(new IoExecutor.IoTask("close") {
            @Override
            public void run() {
                if (master != null) {
                    closeGrace(master, error);
                }

                if (!slavers.isEmpty()) {
                    List<Connection> cs = new ArrayList<Connection>(slavers);
                    for (Connection c : cs) {
                        closeGrace(c, error);
                    }
                }
            }
        });
    }

    /**
     * A NetworkChangeCloseException leaves still-connected connections open. Any other error
     * closes the connection regardless of its state.
     */
    private void closeGrace(Connection connection, IOException error) {
        if (connection != null && !(error instanceof Connection.NetworkChangeCloseException && connection.connected)) {
            connection.close(error);
        }
    }

    @Override
    public void doExecute(String command, Callback2<String> result) {
    }

    /**
     * For the master, the queue is marked disconnected and unauthenticated so that pollMaster
     * holds back auth-only messages. retrieveAfterClosed must run before master is cleared,
     * because it compares against master to choose waiting.
     */
    @Override
    public void onDisconnected(Connection ci, Throwable cause) {
        if (ci == master) {
            waiting.onDisconnected();
            waiting.onUnauthenticated();

            retrieveAfterClosed(ci);
            master = null;

            logger.logException("[Connection] master disconnect " + ci.describe(), cause);

            notifyDisconnect(cause);

            // A reconnect is scheduled unless the cause is a destroy and KEEP_ALIVE is off.
            if (Config.KEEP_ALIVE || !(cause instanceof Connection.DestroyCloseException)) {
                keepConnect.onDisconnected();
            }
        } else {
            logger.logException("[Connection] slaver disconnect " + ci.describe(), cause);
            // The shared slaver queue is marked down only when the last slaver is gone. Recovered
            // messages then go to slaverWaiting, and a new slaver starts if messages remain.
            slavers.remove(ci);
            if (slavers.isEmpty()) {
                slaverWaiting.onDisconnected();
                slaverWaiting.onUnauthenticated();
            }

            retrieveAfterClosed(ci);

            if (!slaverWaiting.isEmpty()) {
                initConnection(Config.IO_TYPE, ConnectType.SLAVER);
            }
        }
    }

    @Override
    public void onConnectFailed(Connection ci, Throwable cause) {
        // Messages are recovered while master still points at ci, so they return to the right
        // queue.
        retrieveAfterClosed(ci);
        ioPoll.remove(ci);
        if (ci == master) {
            // failureCount is reset on every network connect, so for example the fourth failure
            // since the last success notifies listeners that the network is unavailable.
            if (lastNetworkState != null
                    && lastNetworkState.failureCount() > 3) {
                notifyNetworkUnavailable();
            }
            master = null;
            keepConnect.onConnectFailed();
            notifyConnectFailed(cause);
            logger.info("[Connection] master connect failed " + ci.describe());
        } else {
            if (slavers.remove(ci)) {
                logger.info("[Connection] slaver connect failed " + ci.describe());
            } else {
                // A connection that is neither the master nor in slavers is only logged.
                logger.error("[Connection] may master connect failed " + ci.describe());
            }
        }
    }

    /**
     * The message caught mid-write is retried on the queue of its role. Each request still in
     * pending whose id sits in the message cache is answered NETWORK_BROKEN unless it is marked
     * RETRY, in which case it is requeued. Its original Timeout stays scheduled, so retries do not
     * extend the deadline.
     */
    private synchronized void retrieveAfterClosed(Connection ci) {
        try {
            Message message = ci.getPendingMessage();
            if (message != null) {
                message.getMid().retry();
                logger.info("[Request] request wait buffer " + message.getMid());

                if (ci == master) {
                    waiting.put(message);
                } else {
                    slaverWaiting.put(message);
                }
            }

            if (!ci.getMessageCache().isEmpty()) {
                // Iterates over a copy of the ids, then clears the cache, so a second call for the
                // same connection handles nothing twice.
                Set<String> sendOutMessage = new HashSet<String>(ci.getMessageCache().keySet());

                for (String mid : sendOutMessage) {
                    if (pending.containsKey(mid)) {
                        Request2 request = pending.get(mid);
                        logger.info("[Request] retry none response request " + mid + " " + ci.describe());
                        if (!request.getBoolean(RETRY)) {
                            localResponse(request, Constants.Status.NETWORK_BROKEN);
                        } else {
                            request.getMid().retry();
                            if (ci == master) {
                                waiting.put(request);
                            } else {
                                slaverWaiting.put(request);
                            }
                        }
                    }
                }
                ci.getMessageCache().clear();
            }
        } catch (Throwable e) {
            logger.logException("[Retrieve] error", e);
        }
    }

    /**
     * Marks the transport connected before any registration finishes. The queue goes to connected
     * but not yet authenticated, and the failure counter is reset.
     */
    @Override
    public void onNetworkConnected(Connection ci) {
        ci.connected = true;

        if (ci == master) {
            waiting.onConnected();
        } else {
            slaverWaiting.onConnected();
        }

        if (lastNetworkState != null) {
            lastNetworkState.resetFailures();
        }
        logger.warn("[Connection] network connected " + ci.describe());
    }

    @Override
    public void onConnectDone(Connection ci, Throwable cause) {
        logger.debug("[Connection] connection done " + ci.describe());
        // Records the outcome for the host, counting success only when cause is null.
        ci.stats.record(cause == null, ci.getHost());
    }

    /**
     * Runs after registration. On the master it authenticates waiting, so auth-requiring messages
     * start to flow, then tells keepConnect and notifies listeners.
     */
    @Override
    public void onConnected(Connection ci) {
        ci.ready = true;

        logger.warn(String.format("[Stat] %s", ci.stats.describe(lastNetworkState == null ? "unknown" : lastNetworkState.type.name)));
        if (ci == master) {
            waiting.onAuthenticated();

            keepConnect.onConnected();

            logger.warn("[Connection] master connected" + ci.describe());

            notifyConnected();

        } else {
            slaverWaiting.onAuthenticated();
            logger.warn("[Connection] slaver connected" + ci.describe());
        }
    }


    /**
     * The logged duration runs from pend time to end time, so it includes queue wait. For example,
     * a pend time of 1000 and an end time of 1250 logs 250. The size is the sum of both headers
     * and bodies.
     */
    private void logAccess(Request2 request, Response2 response) {
        int rh = request.getInt(HEADER_SIZE);
        int rb = request.getInt(BODY_SIZE);
        int resh = response.getInt(HEADER_SIZE);
        int resb = response.getInt(BODY_SIZE);
        logger.info(String.format("[Access] %s %s %s %s %s", request.getStartLine(), request.getId(), response.getStartLine(),
                (request.getEndTime() - request.getPendTime()), (rb + rh + resb + resh)));
        logger.debugFormat("[Request] size %s %s response %s %s", rh, rb, resh, resb);
    }

    @Override
    public void touch() {
        checkConnection();
    }

    public void addListener(NetworkListener networkListener) {
        // Listeners are kept in a plain list that NotifyTask iterates on an executor thread.
        this.listeners.add(networkListener);
    }

    private void notifyConnected() {
        ioExecutor.execute(new NotifyTask(NotifyType.CONNECTED, null));
    }

    private void notifyDisconnect(Throwable cause) {
        // Wraps the cause in a new Exception so listeners always receive an Exception, even when
        // the cause is another Throwable.
        ioExecutor.execute(new NotifyTask(NotifyType.DISCONNECTED, new Exception(cause)));
    }

    private void notifyConnectFailed(Throwable cause) {
        ioExecutor.execute(new NotifyTask(NotifyType.FAILED, new Exception(cause)));
    }

    private void notifyNetworkUnavailable() {
        ioExecutor.execute(new NotifyTask(NotifyType.UNAVAILABLE, null));
    }

    @Override
    public void onNetworkUnavailable() {
    }

    /**
     * initConnection bounds the slaver list by max, which is 3 for SLAVER.
     */
    public enum ConnectType {
        MASTER(1), SLAVER(3);
        int max;

        ConnectType(int i) {
            this.max = i;
        }
    }

    enum NotifyType {
        CONNECTED, DISCONNECTED, UNAVAILABLE, FAILED
    }

    /**
     * Probes whether a connection is still alive. The MAY_DIE flag allows one probe per connection
     * at a time. The probe request is written directly, and after waitTime the connection is
     * closed with DIE_ERROR if nothing was read in that span.
     */
    class MayDieConnection extends IoExecutor.IoTask {
        Connection connection;
        int waitTime = (int) Config.MAY_DIE_WAIT;

        MayDieConnection(Connection connection) {
            super("may-die");
            this.connection = connection;

        }

        MayDieConnection(Connection connection, int waitTime) {
            this(connection);
            this.waitTime = waitTime;
        }

        @Override
        public void run() {
            // Returning early when a probe is already running prevents several die tasks from
            // stacking on one connection.
            if (connection == null || connection.getBoolean(MAY_DIE)) {
                return;
            }

            connection.attr(MAY_DIE).set(true);

            try {
                logger.warn("[Connection] write may die ping " + connection.describe());
                connection.enqueueMessage(mayDieRequest);
                ioPoll.wakeup();
            } catch (IOException e) {
                logger.logException("[Connection] die write error", e);
                connection.attr(MAY_DIE).set(false);
                return;
            }

            ioExecutor.execute(new IoExecutor.IoTask("die", waitTime) {
                @Override
                public void run() {

                    // The flag is cleared before checking, so the next timeout or network change
                    // can start a fresh probe.
                    connection.attr(MAY_DIE).set(false);

                    if (connection.closed) {
                        logger.info("[Connection] may die connection closed " + connection.describe());
                    } else {
                        // For example, with waitTime 30000, a last read 45000 ms ago closes the
                        // connection, and one 10000 ms ago keeps it.
                        if ((System.currentTimeMillis() - connection.lastReadTime) > waitTime) {
                            connection.close(Connection.DIE_ERROR);
                        } else {
                            logger.info("[Connection] not die connection " + connection.describe());
                        }
                    }
                }
            });
        }
    }

    /**
     * Delivers one event type to every registered listener. The cause is null for CONNECTED and
     * UNAVAILABLE.
     */
    class NotifyTask extends IoExecutor.IoTask {

        Exception cause;
        NotifyType notifyType;

        NotifyTask(NotifyType t, Exception cause) {
            super("notify");
            this.cause = cause;
            this.notifyType = t;
        }

        @Override
        public void run() {
            for (NetworkListener listener : listeners) {
                switch (notifyType) {
                    case CONNECTED:
                        listener.onConnected();
                        break;
                    case DISCONNECTED:
                        listener.onDisconnected(cause);
                        break;
                    case UNAVAILABLE:
                        listener.onNetworkUnavailable();
                        break;
                    case FAILED:
                        listener.onConnectFailed(cause);
                        break;
                }
            }
        }
    }

    /**
     * Created in send with the request's own timeout as its delay, and named after the request id.
     */
    class Timeout extends IoExecutor.IoTask {
        Request2 request;

        Timeout(Request2 request2) {
            super("timeout-" + request2.getId(), request2.getTimeout());
            request = request2;
        }

        @Override
        public void run() {
            String id = request.getId();
            // Removing the entry from pending decides who answers. A null result means onRead or
            // reset already handled the request.
            Request2 re = pending.remove(id);
            timeoutTasks.remove(id);
            if (re != null) {

                // The request is taken out of whichever queue still holds it. The short-circuit
                // stops after the first queue that held it.
                if (waiting.remove(request) || slaverWaiting.remove(request)) {
                    logger.warn(String.format("[Request] not send and timeout %s %s", request.getStartLine(), request.getId()));
                }

                localResponse(request, Constants.Status.REQUEST_TIMEOUT);

                // CONNECTION is set only once putPending has written the request, so a request
                // that timed out while still queued starts no probe.
                Connection connection = request.attr(CONNECTION).get();
                if (connection != null) {
                    ioExecutor.execute(new MayDieConnection(connection));
                }
            }
        }
    }

}
