package unnamed;

import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

/**
 * The WTLS public keys (X.509, RSA) by sni. "default" is this project's own key; the private half is in the
 * settings of the server stand-in.
 */
public class CertificateStore {
    private static final String DEFAULT_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAltbqwLMsP3oo9TT8HsbOy66H9e7FaPUGKTbmiVSv66hn8Bjd2OLnoZ+w"
                    + "ylxYv0OLk3c01nUoHM12wvWbHJezfx2ZLZzrB1nsvJ0VclI2v+sw5Han5HWhJVnv8pTk3opjN3jih0U+KFPOou51uImzbp1QhU/5"
                    + "OiJDEJxc1Phn74xgTLBKbb3lFOreFSnBQefnj4wlKK8ZewQUJ98ePeAg8O6CAzSPqDxIO8BtO4z9KNWtjP2DMixEr/K1/DPBbh4q"
                    + "H8JglaM9iFa3pSmcxKoXQc90r9ht1PsK2IfPbwZjCwY1MtHsSH3xf+Ocfc3PUyD/esw1vuxnOr5j3EGM1+jdaQIDAQAB";

    public static Map<String, byte[]> getAllCertificates() {
        Map<String, byte[]> certificates = new HashMap<String, byte[]>();
        certificates.put("default", Base64.decode(DEFAULT_KEY, Base64.DEFAULT));
        return certificates;
    }
}
