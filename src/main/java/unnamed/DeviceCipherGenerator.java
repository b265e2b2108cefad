/*
 * Derives a database key by MD5-hashing the model, CPU ABI, board, hardware and device name joined
 * with slashes, then rendering the 16-byte digest as 32 lowercase hex characters, so the same
 * build values give the same key on every open.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;

import com.alibaba.bee.CipherGenerator;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceCipherGenerator implements CipherGenerator {

	@Override
	public String generate() {
		return computeKey();
	}

	private static String computeKey() {
		String raw = deviceInfo();
		String digest = "";

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(raw.getBytes());
			digest = toHex(md.digest());
		} catch (NoSuchAlgorithmException e) {
		}

		return digest;
	}

	@TargetApi(8)
	private static String deviceInfo() {
		StringBuilder strb = new StringBuilder();
		return strb.append(Build.MODEL).append("/").append(Build.CPU_ABI).append("/")
				.append(Build.BOARD).append("/").append(Build.HARDWARE).append("/")
				.append(Build.DEVICE).toString();
	}

	private static String toHex(final byte[] src) {
		if (null == src || src.length <= 0)
			return "";
		StringBuilder strb = new StringBuilder(src.length * 2);
		for (byte elem : src) {
			// Masking turns a negative byte into 0 to 255, e.g. -1 becomes 255 and prints "ff";
			// values below 16 get a leading zero, so 10 prints "0a".
			int value = elem & 0xFF;
			if (value < 0x10) {
				strb.append("0");
			}
			strb.append(Integer.toHexString(value));
		}

		return strb.toString();
	}
}
