/*
 * Routes a request to the handlers registered under its "cmd" header, and turns each handler's
 * string result into an OK response. register fills a static map that every receiver instance
 * shares. handle looks the command up, decodes the body and submits one task per handler to the
 * executor. A command with no handler gets BAD_REQUEST at once.
 */
package unnamed;

import com.selrovel.protocol.android.Receive;
import com.selrovel.protocol.core.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandReceiver implements Receive<Request2, Response2>{
    public static interface CommandHandler {
        public void doExecute (String body,  Callback2<String> callback);
    }

    @Override
    public void apply(Request2 request, final Callback2<Response2> callback) {
        handle(request, callback);
    }

    /**
     * Keyed by command name. A name registered twice keeps both handlers in registration order,
     * and all of them run for one request.
     */
    private static Map<String, List<CommandHandler>> commandsByName = new HashMap<String, List<CommandHandler>>();
    public static void register(String cmd, CommandHandler command) {

        List<CommandHandler> list = commandsByName.get(cmd);
        if (list == null) {
            list = new ArrayList<CommandHandler>();
            commandsByName.put(cmd, list);
        }

        list.add(command);
    }

    IoExecutor executor;
    public CommandReceiver(IoExecutor executor) {
        this.executor = executor;
    }

    public void handle(final Request2 request, final Callback2<Response2> callback) {

        final String cmd = request.getHeader("cmd");
        String tmp = "";
        // A null body is treated as an empty string. Otherwise the bytes are decoded with the
        // platform default charset, the same charset getBytes uses for the reply.
        if(request.getBody()!=null){
            tmp = new String(request.getBody());
        }
        final String body = tmp;
        List<CommandHandler> list = commandsByName.get(cmd);

        if (list == null) {
            callback.apply(Response2.builder(request, Constants.Status.BAD_REQUEST).build());
            return;
        }

        // All handlers of the command share this one callback, so a command with two handlers
        // sends two OK responses to the same caller callback.
        Callback2<String> cb = new Callback2<String>() {
            @Override public void apply(String data) {
                Response2 response = Response2.builder(request, Constants.Status.OK).build();
                response.setBody(data.getBytes());
                callback.apply(response);
            }
        };

        for (final CommandHandler command : list) {
            executor.execute(new IoExecutor.IoTask(cmd) {
                @Override public void run() {
                    command.doExecute(body, cb);
                }
            });
        }
    }
}
