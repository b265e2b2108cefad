package unnamed;

import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * HTTPS socket factory of LoginClient, trusting the certificates of the given store.
 */
public class TrustStoreSocketFactory extends SSLSocketFactory {

    public TrustStoreSocketFactory(KeyStore trustStore) throws Exception {
        super(trustStore);
    }
}
