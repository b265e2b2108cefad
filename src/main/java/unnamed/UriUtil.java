package unnamed;

/** RPC uris: /r/&lt;interface name without "Service"&gt;/&lt;method&gt; (see RpcCall). */
public class UriUtil {
    public static final String URI_PREFIX = "/r/";
    public static final String URI_SEPARATOR = "/";
    private static final String SERVICE = "Service";

    public static String toDomain(String interfaceName) {
        return interfaceName.endsWith(SERVICE)
                ? interfaceName.substring(0, interfaceName.length() - SERVICE.length()) : interfaceName;
    }
}
