package unnamed;

import java.util.Map;

/**
 * The WTLS public keys the extension gives, looked up by sni.
 */
public class PublicKeyStore {
    public static volatile Map<String, byte[]> pubkeys;

    public static byte[] load(String sni) {
        Map<String, byte[]> keys = pubkeys != null ? pubkeys : CertificateStore.getAllCertificates();
        byte[] key = keys.get(sni);
        return key != null ? key : keys.get("default");
    }
}
