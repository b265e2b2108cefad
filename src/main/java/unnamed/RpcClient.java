package unnamed;

/** Marks an interface that ServiceFactory turns into RPC calls. */
public interface RpcClient {
}
