package unnamed;

import com.selrovel.protocol.connection.Connection;

/**
 * Flags carried by messages and connections.
 */
public interface RequestFlags {
    AttributeKey<Integer> HEADER_SIZE = new AttributeKey<Integer>("header-size");
    AttributeKey<Integer> BODY_SIZE = new AttributeKey<Integer>("body-size");
    AttributeKey<Boolean> HEARTBEAT = new AttributeKey<Boolean>("heartbeat");
    AttributeKey<Boolean> USE_SLAVER = new AttributeKey<Boolean>("use-slaver");
    AttributeKey<Boolean> FROM_AIDL = new AttributeKey<Boolean>("from-aidl");
    AttributeKey<Boolean> WIFI_ONLY = new AttributeKey<Boolean>("wifi-only");
    AttributeKey<Boolean> RETRY = new AttributeKey<Boolean>("retry");
    AttributeKey<Boolean> MAY_DIE = new AttributeKey<Boolean>("may-die");
    AttributeKey<Boolean> LOW_PRIORITY = new AttributeKey<Boolean>("low-priority");
    AttributeKey<Boolean> SKIP_AUTH = new AttributeKey<Boolean>("skip-auth");
    AttributeKey<Connection> CONNECTION = new AttributeKey<Connection>("connection");
}
