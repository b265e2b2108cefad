package unnamed;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * WTLS: the client sends a fresh AES key under the server's RSA key (OAEP); both sides then seal every
 * packet with AES-GCM, the nonce being the direction and a counter.
 */
public class WtlsSession {
    public static final String VERIFY_TEXT = "WTLS/1.0";

    private PublicKey publicKey;
    private SecretKeySpec key;
    private long sendCounter;
    private long receiveCounter;
    /** True on the server's end: it seals with the other direction. */
    public boolean serverSide;

    public void init() {
        key = null;
        sendCounter = 0;
        receiveCounter = 0;
    }

    public void setPublicKey(byte[] x509) throws GeneralSecurityException {
        publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(x509));
    }

    public byte[] generateKey() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        setKey(bytes);
        return bytes;
    }

    public void setKey(byte[] bytes) {
        key = new SecretKeySpec(bytes, "AES");
    }

    public byte[] encryptKey(byte[] bytes) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(bytes);
    }

    public void verify(byte[] sharedKey, byte[] body) throws Exception {
        setKey(sharedKey);
        if (!VERIFY_TEXT.equals(new String(decrypt(body), "UTF-8"))) {
            throw new GeneralSecurityException("wtls verify failed");
        }
    }

    public synchronized byte[] encrypt(byte[] bytes, int offset, int length) throws GeneralSecurityException {
        return seal(Cipher.ENCRYPT_MODE, !serverSide, sendCounter++, bytes, offset, length);
    }

    public synchronized byte[] decrypt(byte[] bytes) throws GeneralSecurityException {
        return seal(Cipher.DECRYPT_MODE, serverSide, receiveCounter++, bytes, 0, bytes.length);
    }

    private byte[] seal(int mode, boolean fromClient, long counter, byte[] bytes, int offset, int length)
            throws GeneralSecurityException {
        byte[] nonce = ByteBuffer.allocate(12).putInt(fromClient ? 0 : 1).putLong(counter).array();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, key, new GCMParameterSpec(128, nonce));
        return cipher.doFinal(bytes, offset, length);
    }
}
