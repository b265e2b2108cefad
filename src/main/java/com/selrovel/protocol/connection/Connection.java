/*
 * Runs one client connection over a subclass's socket. connect() reads the address, protocol and
 * SNI from a URI, calls open(), and may start a registration whose callback reports to the
 * listener. performHandshake() either sends a WTLS handshake for LWS or reports readiness straight
 * away; for LWS, readiness follows a verified 200 response seen in onReceive(). Outgoing traffic
 * is one message at a time: enqueueMessage() stores it under lock, and flush() encodes it, wraps
 * it in WTLS data packets for LWS, and passes the bytes to write(). Incoming bytes build up in
 * readBuffer, are decoded, and each message goes to listener.onRead().
 */
package com.selrovel.protocol.connection;

import android.annotation.TargetApi;

import com.selrovel.protocol.Config;
import com.selrovel.protocol.attribute.DefaultAttributeMap;
import com.selrovel.protocol.wtls.Packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.IOPoller;
import unnamed.Message;
import unnamed.MessageCodec;
import unnamed.PublicKeyStore;
import unnamed.Registrar;
import unnamed.Stats;
import unnamed.WtlsSession;
import unnamed.Callback2;
import unnamed.Logger2;
import unnamed.LoggerRegistry;
import unnamed.Request2;
import unnamed.RequestFlags;

@TargetApi(9)
public abstract class Connection extends DefaultAttributeMap {

	/**
	 * Shared exception instances that are thrown by identity from every connection, so each throw
	 * needs no new allocation.
	 */
	public static final NotYetConnectedException NOT_YET_CONNECTED_ERROR = new NotYetConnectedException();
	public static final ResetCloseException RESET_CLOSE_ERROR = new ResetCloseException();
	public static final NetworkChangeCloseException NETWORK_CHANGE_CLOSE_ERROR = new NetworkChangeCloseException();
	public static final LaterException LATER_ERROR = new LaterException();
	public static final ConnectException CONNECT_ERROR = new ConnectException();
	public static final DieException DIE_ERROR = new DieException();
    public static final CheckException CHECK_ERROR = new CheckException();
    public static final DestroyCloseException DESTROY_CLOSE_ERROR = new DestroyCloseException();

	/**
	 * Largest plaintext slice put in one WTLS data packet; sendData splits longer buffers at this
	 * size, and chunk is sized by it.
	 */
	static final int MAX_PAYLOAD_SIZE = 1400;
	static final String NEW_LINE = "\n";
	static {
		StackTraceElement[] EMPTY = new StackTraceElement[0];
		NOT_YET_CONNECTED_ERROR.setStackTrace(EMPTY);
		RESET_CLOSE_ERROR.setStackTrace(EMPTY);
		NETWORK_CHANGE_CLOSE_ERROR.setStackTrace(EMPTY);
		LATER_ERROR.setStackTrace(EMPTY);
		CONNECT_ERROR.setStackTrace(EMPTY);
		DIE_ERROR.setStackTrace(EMPTY);
		DESTROY_CLOSE_ERROR.setStackTrace(EMPTY);
	}

    URI uri;
    public InetSocketAddress remoteAddress;
    /**
     * Volatile so that flag changes made on one thread are seen by others; enqueueMessage refuses
     * messages until connected is true, and close uses it to choose which listener callbacks fire.
     */
    public volatile boolean ready = false;
    public volatile boolean connected = false;
	public volatile boolean registering = false;
    public volatile boolean closed = false;
	public volatile boolean registered = false;

    Logger2 logger = LoggerRegistry.getActiveLogger();
    public long lastWriteTime = 0L;
    public long lastReadTime = 0L;

    IOType ioType;
    public ConnectionListener2 listener;
	public Registrar registrar;

    public WtlsSession wtlsSession;
    MessageCodec messageCodec;
    public Stats stats;
    /**
     * At most one outgoing message waits here; enqueueMessage sets it under lock and flush clears
     * it after sending.
     */
    Message pendingMessage = null;

	/**
	 * flush records the id of each sent Request2 here, mapped to the shared emptyBody array.
	 */
	final Map<String, byte[]> messageCache = new ConcurrentHashMap<String, byte[]>();

	final Object lock = new Object();

    public Protocol protocol;
    String sni;
    public byte[] sharedKey;
    String protocolVersion = "WTLS/1.0";
    /**
     * Scratch array reused by every sendData call instead of being allocated per packet.
     */
    final byte[] chunk = new byte[MAX_PAYLOAD_SIZE];
    /**
     * Reused output list for Packet.parse; onReceive clears it before each parse.
     */
    final List<Packet> packets = new ArrayList<Packet>();
    private final ByteBuffer newLineBuffer = ByteBuffer.wrap(new byte[]{10});
	final byte[] emptyBody = new byte[0];
    /**
     * 8 KiB accumulator. onReceive appends new bytes, flips the buffer to read, and compacts it so
     * any unconsumed tail waits for the next call; ByteBuffer.put throws BufferOverflowException
     * if leftover plus new bytes exceed 8192.
     */
    final ByteBuffer readBuffer = ByteBuffer.allocate(8*1024);

	/**
	 * Upper 64 bits of a random UUID in hex; Long.toHexString drops leading zeros, so the length
	 * varies, with 16 digits for negative values.
	 */
	private String connectionId = Long.toHexString(UUID.randomUUID()
			.getMostSignificantBits());
	public IOPoller ioPoller;

	public Connection(IOType ioType, ConnectionListener2 listener,
			IOPoller<? extends Connection> ioPoll, Registrar register) {
        this.ioType = ioType;
        this.listener = listener;
        wtlsSession = new WtlsSession();
		messageCodec = new MessageCodec(150, 1000, 1);
		stats = new Stats();
		ioPoller = ioPoll;
		registrar = register;
		// The connect timer starts when the object is built, not when connect() is called.
		stats.connect.start();
	}

    /**
     * Any throwable here, including from open(), marks the connection closed. For example, a URI
     * with no port gives getPort() == -1, and InetSocketAddress rejects it with
     * IllegalArgumentException.
     */
    public void connect(URI uri) {
        try {
            this.uri = uri;
			remoteAddress = new InetSocketAddress(uri.getHost(), uri.getPort());
			protocol = Protocol.get(uri.getScheme());
            sni = parseSni(uri.getQuery());
            stats.handshake.start();
            open();
			// Only with a registrar that needs registering is completion reported from the
			// callback; otherwise performHandshake or onReceive reports it.
			if (registrar != null && registrar.needsRegister()) {
				stats.register.start();
				Callback2 cb = new Callback2() {
					@Override
					public void apply(Object param) {
						onRegistered((Registrar.RegisterResult) param);
					}
					public void onRegistered(Registrar.RegisterResult result) {
						registered = true;
						stats.register.stop();
						// If the registrar queue carries a connection in its CONNECTION attribute,
						// the listener is told about that connection instead of this one.
						Connection sendBy = registrar.getQueue().attr(
								RequestFlags.CONNECTION).get();
						if (sendBy != null) {
							logger.debugFormat("[Register] connection %s %s", describe(), sendBy.describe());
						}
						listener.onConnectDone(sendBy == null ? Connection.this : sendBy, null);
						// A result that is neither a success nor a timeout fires only
						// onConnectDone, with no error.
						if (result.isSuccess()) {
							listener.onConnected(sendBy == null ? Connection.this : sendBy);
						} else if (result.isTimeout()) {
							close(new ConnectException("register timeout"));
						}
						logger.debugFormat("[Register] result %s", result.isSuccess());
					}
				};
				registrar.register(cb);
			}
        } catch (Throwable e) {
            // Sets the flag directly instead of calling close(), so disconnect() and
            // ioPoller.register are skipped; the listener gets onConnectFailed, then
            // onConnectDone.
            closed = true;
			logger.logException("[Connection] connect error", e);
            listener.onConnectFailed(Connection.this, e);
            listener.onConnectDone(Connection.this, e);
        }
    }

	public void enqueueMessage(Message message) throws IOException {
		// Checked outside the lock; the shared exception tells callers to wait for the connection.
		if (!connected) {
			throw NOT_YET_CONNECTED_ERROR;
		}
		synchronized (lock) {
            // Only one message may be pending; LATER_ERROR asks the caller to retry after flush
            // clears the slot.
            if (pendingMessage != null) {
                throw LATER_ERROR;
            }
            pendingMessage = message;
			if (message.getPath().equals("/reg")) {
				registering = true;
			}
		}
	}

	public Message getPendingMessage() {
		return pendingMessage;
	}

	public Map<String, byte[]> getMessageCache() {
		return messageCache;
	}

	/**
	 * Runs only once, guarded by closed. Errors from disconnect() are only logged, so the listener
	 * callbacks still fire. The connected flag picks onDisconnected or the failed/done pair, and
	 * only a ResetCloseException drops the pending message.
	 */
	public void close(Exception e) {
		if (!closed) {
			ioPoller.register(this);
			closed = true;
			try {				
				logger.logException("[Connection] close connection", e);
				disconnect();
			} catch (Exception ex) {
				logger.logException("[Connection] close error"+ex.getMessage(), ex);
			}
            if (connected) {
                if (e instanceof ResetCloseException) {
                    pendingMessage = null;
                }
            	listener.onDisconnected(this, e);
            } else {
                listener.onConnectFailed(this, e);
                listener.onConnectDone(this, e);
            }
		}
	}

	/**
	 * SO_LINGER of 4 seconds makes a close wait up to that long for unsent data; TCP_NODELAY turns
	 * off Nagle batching, so small writes go out at once.
	 */
	public void configureSocket(Socket socket) throws IOException {
		socket.setSoTimeout((int)Config.SOCKET_TIMEOUT);
		socket.setSoLinger(true, 4);
		socket.setReuseAddress(false);
		socket.setKeepAlive(false);
		socket.setTcpNoDelay(true);
		socket.setReceiveBufferSize(65536);
		socket.setSendBufferSize(65536);
	}

    public void performHandshake() throws IOException {
        // The handshake timer started in connect() stops here.
        stats.handshake.stop();
        if (protocol == Protocol.LWS) {
            try {
                stats.wtls.start();
                wtlsSession.init();
                byte[] pubKey = PublicKeyStore.load(sni);
                wtlsSession.setPublicKey(pubKey);
                sharedKey = wtlsSession.generateKey();
                write(Packet.encode(Packet.handshake(wtlsSession, sharedKey, sni, protocolVersion)));
            } catch (Exception e) {
				logger.logException("[Wtls] handshake error", e);
                throw CONNECT_ERROR;
            }
        } else {
			listener.onNetworkConnected(this);
			// Without registration, completion is reported here: onConnected or onConnectFailed,
			// depending on whether getSocket() returns a connected socket, then onConnectDone.
			if (registrar == null || !registrar.needsRegister()) {
				IOException cause = null;
				if (getSocket() == null || !getSocket().isConnected()) {
					cause = new IOException("socket is null");
					listener.onConnectFailed(Connection.this, cause);
				} else {
					listener.onConnected(Connection.this);
				}				
				listener.onConnectDone(Connection.this, cause);
			}
        }
    }

    /**
     * The first "sni=" pair wins: "a=1&sni=edge" gives "edge", "sni=" gives an empty string, and a
     * null, empty or unmatched query gives "default".
     */
    private String parseSni(String query) {
        if (query == null || query.length() <= 0) {
            return "default";
        } else {
            for (String s : query.split("&")) {
                if (s.startsWith("sni=")) {
                    return s.substring(4);
                }
            }
            return "default";
        }
    }

    private void sendData(ByteBuffer buffer) throws IOException {
        if (protocol == Protocol.LWS) {
            // Large payloads are split into several WTLS data packets
            if (buffer.remaining() > MAX_PAYLOAD_SIZE) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                int remaining;
                while ((remaining = buffer.remaining()) > chunk.length) {
                    buffer.get(chunk);
                    Packet packet = Packet.data(wtlsSession, chunk);
                    os.write(Packet.encode(packet).array());
                }
                buffer.get(chunk, 0 , remaining);
                Packet packet = Packet.data(wtlsSession, chunk, 0, remaining);
                os.write(Packet.encode(packet).array());
                write(ByteBuffer.wrap(os.toByteArray()));
            } else {
                Packet packet = Packet.data(wtlsSession, buffer.array());
                write(Packet.encode(packet));
            }
        } else {
            write(buffer);
        }
    }

    /**
     * Sends only when a message is pending. Ids of requests are cached after sending, and the slot
     * is freed so enqueueMessage can accept the next message.
     */
    public void flush() throws IOException {
		if (pendingMessage != null && !isBlocked()) {
			ByteBuffer buffer = messageCodec.encode(pendingMessage);
            sendData(buffer);
			logMessage(pendingMessage);
			if (pendingMessage instanceof Request2) {
				messageCache.put(pendingMessage.getId(), emptyBody);
			}
			lastWriteTime = System.currentTimeMillis();
			pendingMessage = null;
		}
	}

	private boolean isBlocked() throws IOException {
		return false;
	}

    /**
     * Logs the describe() line, the path (prefixed "LWP " for requests), one "key:value" line per
     * header value, and a blank line.
     */
    private void logMessage(Message message) {
        StringBuilder sb = new StringBuilder(describe());
        sb.append(NEW_LINE);
        if (message instanceof Request2) {
            sb.append("LWP").append(" ").append(((Request2) message).getPath());
        } else {
            sb.append(message.getPath());
        }
        sb.append(NEW_LINE);
        Map<String, List<String>> headers = message.getHeaders();
        for (Map.Entry<String, List<String>> entry: headers.entrySet()) {
            for (String v: entry.getValue()) {
                sb.append(entry.getKey()).append(":").append(v).append(NEW_LINE);
            }
        }
        sb.append(NEW_LINE);
        logger.debug(sb.toString());
    }

    /**
     * For LWS, the buffer is parsed into packets. A response with any status other than 200 aborts
     * with an IOException; a verified response ends the WTLS timer and, without registration,
     * reports the connection as ready; each data packet's payload is decoded into messages. Other
     * protocols decode straight from readBuffer.
     */
    public void onReceive(ByteBuffer buffer) throws IOException {
        lastReadTime = System.currentTimeMillis();
        readBuffer.put(buffer);
        ((Buffer) readBuffer).flip();
        if (protocol == Protocol.LWS) {
            packets.clear();
            Packet.parse(wtlsSession, readBuffer, packets);
            for (Packet packet: packets) {
                if (packet instanceof Packet.Response) {
                    Packet.Response r = (Packet.Response) packet;
                    if (r.getStatus() != 200) {
                        throw new IOException();
                    }
                    try {
                        wtlsSession.verify(sharedKey, r.getBody());
                        stats.wtls.stop();
						listener.onNetworkConnected(this);
						if (registrar == null || !registrar.needsRegister()) {
							listener.onConnectDone(Connection.this, null);
							listener.onConnected(this);
						}						
					} catch (Exception e) {
						logger.logException("[Wtls]cert error", e);
						throw new IOException("cert error", e);
					}
                } else if (packet instanceof Packet.Data) {
                    Packet.Data data = (Packet.Data) packet;
                    List<Message> list = messageCodec.decode(ByteBuffer.wrap(data.getPayload()));
                    for (Message message: list) {
                        logMessage(message);
                        listener.onRead(this, message);
                    }
                }
            }
        } else {
            List<Message> list = messageCodec.decode(readBuffer);
            for (Message message: list) {
                logMessage(message);
                listener.onRead(this, message);
            }
        }
        readBuffer.compact();
    }

    /**
     * Formats a label such as "[LWS NIO <id> <local> >>> <remote>]", or with "NotYetConnected"
     * when there is no socket; the protocol part is left out before connect().
     */
    public String describe() {
		StringBuilder sb = new StringBuilder("[");
		if (protocol != null) {
			sb.append(protocol.name()).append(" ");
		}
        sb.append(ioType.name()).append(" ");
		sb.append(connectionId).append(" ");
		Socket socket = getSocket();
		if (socket != null) {
			sb.append(socket.getLocalSocketAddress()).append(" >>> ");
			sb.append(socket.getRemoteSocketAddress());
		} else {
			sb.append("NotYetConnected");
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Returns an empty string before connect() has set the URI.
	 */
	public String getHost() {
		return uri == null ? "" : uri.getHost();
	}

    public String getConnectionId() {
        return connectionId;
    }


    /**
     * Called from connect(); anything it throws goes to connect's failure path.
     */
    public abstract void open() throws IOException;

    /**
     * Receives bytes that are already framed, which are WTLS packets for LWS.
     */
    public abstract void write(ByteBuffer buffer) throws IOException;

    /**
     * Called by close(); exceptions are logged and not passed on.
     */
    public abstract void disconnect() throws IOException;

	/**
	 * May return null; describe and performHandshake both check for that.
	 */
	public abstract Socket getSocket();

	public static enum Protocol {
		TCP,
		TLS,
		LWS;


		/**
		 * Matching is exact and case-sensitive, so "LWS", null or any other scheme maps to TCP.
		 */
		public static Protocol get(String scheme) {
			if ("lws".equals(scheme)) {
				return LWS;
			}else if ("tls".equals(scheme)) {
				return TLS;
			} else {
				return TCP;
			}
		}
	}

    public static enum IOType {
        NIO, BIO, EXTERNAL
    }

    /**
     * On each connect path, onConnectDone pairs with onConnected or onConnectFailed; in the
     * registration callback it fires before onConnected, in performHandshake after it.
     */
    public static interface ConnectionListener2 {

        void onRead(Connection connection, Message message);

        void onNetworkConnected(Connection connection);
		
		void onNetworkUnavailable();

		void onConnectFailed(Connection connection, Throwable e);
        
        void onConnected(Connection connection);

        void onDisconnected(Connection connection, Throwable cause);

        void onConnectDone(Connection connection, Throwable cause);

    }

    /**
     * Callbacks do nothing, so subclasses override only the ones they need.
     */
    public static abstract class ConnectionListenerAdapter implements ConnectionListener2 {
        @Override
        public void onRead(Connection connection, Message message) {
        }

        @Override
        public void onNetworkConnected(Connection connection) {
        }

        @Override
		public void onConnectFailed(Connection connection, Throwable e) {			
		}

		@Override
		public void onConnected(Connection connection) {
		}

		@Override
		public void onDisconnected(Connection connection, Throwable cause) {
		}

		@Override
		public void onConnectDone(Connection connection, Throwable cause) {
		}
		
		@Override
		public void onNetworkUnavailable() {			
		}
    }

    public static interface PollQueue {
		Message poll(Connection connection, long timeout);

		void putBack(Connection connection, Message msg);

		void wakeup();

		void putPending(Message msg, Connection connection);
	}


	/**
	 * Empty IOException subtypes told apart by type; for example, close() checks for
	 * ResetCloseException.
	 */
	public static class CheckException extends IOException {
	}

	public static class DieException extends IOException {
	}

	public static class LaterException extends IOException {
	}

	public static class NetworkChangeCloseException extends IOException {
	}

	public static class NotYetConnectedException extends IOException {
	}

	public static class DestroyCloseException extends IOException {
	}

	public static class ResetCloseException extends IOException {
	}

	/**
	 * The message form is used for the "register timeout" close.
	 */
	public static class ConnectException extends IOException {
		public ConnectException() {
			super();
		}

		public ConnectException(String message) {
			super(message);
		}		
	}

}
