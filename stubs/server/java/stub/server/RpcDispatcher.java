// The IM server stand-in's RPC dispatch (not shipped in the app). A call "LWP /r/[Adaptor/]<Domain>/<method>"
// goes to the service registered for the IDL interface <Domain>Service: an object that implements that interface.
// The body is unpacked by the interface's parameter types (all but the last, the RequestHandler); the service
// answers through that handler, now or later: onSuccess gives 200 and the packed value (no body for Void), caught
// gives 500 and the packed error record {1: code, 2: reason}. handler.get("user") is the caller's bound user.
package stub.server;

import com.selrovel.idl.client.BaseRequestHandler;
import com.selrovel.pack.common.Cast;
import com.selrovel.pack.common.CastFactory;
import com.selrovel.protocol.core.Constants;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.Request2;
import unnamed.Response2;
import unnamed.RpcError;
import unnamed.UriUtil;

public class RpcDispatcher implements ImServer.Handler {
    private static final Cast CAST = CastFactory.getCast("p");
    private final Map<String, Object> services = new ConcurrentHashMap<String, Object>();
    private final Map<String, Class<?>> interfaces = new ConcurrentHashMap<String, Class<?>>();

    /** Serves every /r/ call of the server through a new dispatcher. */
    public static RpcDispatcher install(ImServer server) {
        RpcDispatcher dispatcher = new RpcDispatcher();
        server.register(UriUtil.URI_PREFIX + "*", dispatcher);
        return dispatcher;
    }

    public <T> void register(Class<T> service, T implementation) {
        String domain = UriUtil.toDomain(service.getSimpleName());
        interfaces.put(domain, service);
        services.put(domain, implementation);
    }

    public Object service(Class<?> service) {
        return services.get(UriUtil.toDomain(service.getSimpleName()));
    }

    @Override
    public Response2 handle(ServerConnection connection, Request2 request) throws Exception {
        String[] path = request.getUrl().split(UriUtil.URI_SEPARATOR);
        String domain = path[path.length - 2];
        Method method = find(interfaces.get(domain), path[path.length - 1]);
        if (method == null) {
            return Response2.builder(request, Constants.Status.BAD_REQUEST)
                    .setBody(("no such call: " + request.getUrl()).getBytes("UTF-8")).build();
        }
        Type[] types = method.getGenericParameterTypes();
        Object[] args = new Object[types.length];
        if (types.length > 1) {
            Object[] values = CAST.cast(request.getBody(), Arrays.copyOf(types, types.length - 1));
            System.arraycopy(values, 0, args, 0, values.length);
        }
        Answer answer = new Answer(connection, request,
                ((ParameterizedType) types[types.length - 1]).getActualTypeArguments()[0]);
        answer.put("user", connection.getUser());
        args[types.length - 1] = answer;
        try {
            method.invoke(services.get(domain), args);
        } catch (InvocationTargetException e) {
            answer.caught(new RpcError("500", String.valueOf(e.getCause())), e.getCause());
        }
        return null;
    }

    private static Method find(Class<?> service, String name) {
        for (Method method : service == null ? new Method[0] : service.getMethods()) {
            if (method.getName().equals(name)) {
                return method;
            }
        }
        return null;
    }

    /** The RequestHandler a service answers through. */
    static class Answer extends BaseRequestHandler<Object> {
        private final ServerConnection connection;
        private final Request2 request;
        private final Type result;

        Answer(ServerConnection connection, Request2 request, Type result) {
            this.connection = connection;
            this.request = request;
            this.result = result;
        }

        @Override
        public void onSuccess(Object value) {
            Response2.ResponseBuilder ok = Response2.builder(request, Constants.Status.OK);
            connection.send((result == Void.class ? ok : ok.setBody(pack(value))).build());
        }

        @Override
        public void caught(RpcError error, Throwable cause) {
            RpcError record = error != null ? error : new RpcError("500", String.valueOf(cause));
            connection.send(Response2.builder(request, Constants.Status.INTERNAL_SERVER_ERROR)
                    .setBody(pack(record)).build());
        }

        private static byte[] pack(Object value) {
            try {
                return CAST.cast(value, true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
