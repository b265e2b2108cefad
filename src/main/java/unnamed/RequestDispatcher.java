/*
 * Routes incoming requests whose URL starts with /s/ to a handler registered under the rest of the
 * URL, replying through the given callback. A missing handler is answered at once with
 * BAD_REQUEST. Otherwise the body is decoded and handed to the handler on a worker pool, and the
 * handler's acknowledge or reject produces the OK or INTERNAL_SERVER_ERROR reply. The single
 * instance subscribes itself to LWP when created.
 */
package unnamed;

import com.selrovel.idl.client.push.ReceiverMessageHandler;
import com.selrovel.pack.common.CastFactory;
import com.selrovel.protocol.android.LWP;
import com.selrovel.protocol.android.Receive;
import com.selrovel.protocol.core.Constants;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestDispatcher implements Receive {
    public static final RequestDispatcher INSTANCE = new RequestDispatcher();

    @Override
    public void apply(Object message, Callback2 callback2) {
        handle((Request2)message, callback2);
    }
    
    private Map<String, ReceiverMessageHandler<Object>> handlers = new ConcurrentHashMap<String, ReceiverMessageHandler<Object>>();
    
    private ExecutorService executor = null;
    
    private RequestDispatcher() {
        LWP.subscribe("/s/.*", this);
        // With no core threads and a bounded queue, ThreadPoolExecutor runs one worker and queues
        // further tasks; more threads, up to five, start only once 50 tasks wait, and beyond that
        // CallerRunsPolicy runs the task on the submitting thread.
        executor = new ThreadPoolExecutor(0, 5,
                10L, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(50),
                new ThreadPoolExecutor.CallerRunsPolicy());
    }
    
    public void handle(final Request2 request, final Callback2<Response2> responseCallback) {
        // The handler key is the URL without /s/, e.g. /s/order becomes order; a URL without that
        // prefix is looked up as is.
        String topic = stripPrefix(request.getUrl());
        if (null == topic) {
            responseCallback.apply(buildResponse(request, Constants.Status.BAD_REQUEST));
            return;
        }
        
        final ReceiverMessageHandler<Object> handler = handlers.get(topic);
        if (null == handler) {
            responseCallback.apply(buildResponse(request, Constants.Status.BAD_REQUEST));
            return;
        }
        
        final ReceiverMessageHandler.Responder ackCallback = new ReceiverMessageHandler.Responder() {

            @Override
            public void acknowledge() {
                responseCallback.apply(Response2.builder(request, Constants.Status.OK).build());
            }

            @Override
            public void reject(String reason) {
                responseCallback.apply(buildErrorResponse(request, Constants.Status.INTERNAL_SERVER_ERROR, reason));
            }

            @Override
            public String getMessageId() {
                return request.getId();
            }
        };
        
        executor.execute(new Runnable() {

            @Override
            public void run() {
                byte[] payload = request.getBody();
                if (null == payload) {
                    ackCallback.reject("payload is empty");
                    return;
                }
                
                try {
                    // The dt header selects the CastFactory converter that turns the body into the
                    // handler's message type; any exception from it or from the handler becomes a
                    // reject carrying the exception message.
                    String msg_type = request.getHeader("dt");
                    Object parameter = CastFactory.getCast(msg_type).cast(payload, handler.getMessageType());
                    handler.handle(parameter, ackCallback);
                } catch (Exception e) {
                    ackCallback.reject(e.getMessage());
                }
            }});
    }
    
    private Response2 buildResponse(Request2 request, Constants.Status status) {
        return buildErrorResponse(request, status, null);
    }
    
    private Response2 buildErrorResponse(Request2 request, Constants.Status status, String reason) {
        Response2.ResponseBuilder builder = Response2.builder(request, status);
        // A null reason, as from an exception without a message, leaves the body unset; otherwise
        // the text is encoded with the platform default charset.
        if (null != reason)
            builder.setBody(reason.getBytes());
        return builder.build();
    }

    public void register(ReceiverMessageHandler<Object> handler) {
        // A later handler with the same topic replaces the earlier one.
        handlers.put(handler.getTopic(), handler);
    }

    private String stripPrefix(String startLine) {
        return startLine.startsWith("/s/") ?  startLine.substring(3): startLine;
    }
}
