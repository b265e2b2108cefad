/*
 * Stateless static helpers used across the client. It parses numbers with a zero fallback and
 * converts between JSON strings and string maps. It also builds MD5 hex digests and inserts into
 * an already sorted list.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUtils {
    public static boolean isApiLevelAtLeast(int level) {
        return Build.VERSION.SDK_INT >= level;
    }


    /**
     * Null, empty, non-numeric and out-of-range text all give 0; "42" gives 42, while "12a" and
     * "2147483648" both give 0.
     */
    public static int parseIntOrDefault(String str) {
        int result = 0;
        if (!TextUtils.isEmpty(str)) {
            try {
                result = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                result = 0;
            }
        }

        return result;
    }

    /**
     * Same rules as parseIntOrDefault, with the range of a long.
     */
    public static long parseLongOrDefault(String str) {
        long result = 0L;
        if (!TextUtils.isEmpty(str)) {
            try {
                result = Long.parseLong(str);
            } catch (NumberFormatException e) {
                result = 0L;
            }
        }

        return result;
    }

    /**
     * Returns null for null or empty input. Malformed JSON yields an empty or partly filled map
     * rather than null. Values are read with getString, so {"a":1} gives the value "1".
     */
    public static Map<String, String> jsonToMap(String json) {
        Map<String, String> map = null;
        if (!TextUtils.isEmpty(json)) {
            map = new HashMap<String, String>();
            try {
                JSONObject jo = new JSONObject(json);
                for (Iterator iterator = jo.keys(); iterator.hasNext(); ) {
                    String key = (String)iterator.next();
                    String value = jo.getString(key);
                    map.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    public static Map<Long, String> jsonToLongMap(String json) {
        Map<Long, String> map = null;
        if (!TextUtils.isEmpty(json)) {
            map = new HashMap<Long, String>();
            try {
                JSONObject jo = new JSONObject(json);
                // Keys that don't parse as a long are left out; {"12":"x","ab":"y"} gives {12=x}.
                for (Iterator iterator = jo.keys(); iterator.hasNext(); ) {
                    String key = (String)iterator.next();
                    Long keyL = null;
                    try {
                        keyL = Long.parseLong(key);
                    } catch (NumberFormatException e) {
                        // keys that are not numbers are skipped
                    }
                    if (keyL != null) {
                        String value = jo.getString(key);
                        map.put(keyL, value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Returns null for a null or empty map, and entries with a null key are skipped. Keys become
     * strings through String.valueOf, so the key 7L is written as "7".
     */
    public static <K, V> String mapToJson(Map<K, V> map) {
        String json = null;
        if (map != null && !map.isEmpty()) {
            JSONObject jo = new JSONObject();
            try {
                Set<Map.Entry<K, V>> en = map.entrySet();
                for (Map.Entry<K, V> entry : en) {
                    K key = entry.getKey();
                    V value = entry.getValue();
                    if (key != null) {
                        jo.put(String.valueOf(key), value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached even after a JSONException, so whatever entries were added before the
            // failure are still serialized.
            json = jo.toString();
        }
        return json;
    }

    // -------------------------- IDL type convert --------------------------- //
    public static int intOrZero(Integer i) {
        return i == null ? 0 : i;
    }

    public static long longOrZero(Long l) {
        return l == null ? 0L : l;
    }

    /**
     * Hashes the platform-default-charset bytes of the input. Because toHex gives two characters
     * per byte, the result is 32 hex characters; a null input throws NullPointerException.
     */
    public static String md5(String stringToDigest) {
        try {
            MessageDigest mdEnc = MessageDigest.getInstance("MD5");
            byte[] bytes = mdEnc.digest(stringToDigest.getBytes());

            return toHex(bytes);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Security exception", e);
        }
    }

    /**
     * Masking with 0xFF turns each byte into 0..255, and values below 16 get a leading zero: byte
     * -1 becomes "ff", byte 10 becomes "0a". A null or empty array gives null.
     */
    private static String toHex(byte[] bytes) {
        String s = null;

        if (bytes != null && bytes.length > 0) {
            StringBuilder sb = new StringBuilder(bytes.length << 1);
            for (byte b : bytes) {
                int i = b & 0xFF;
                if (i < 16) {
                    sb.append(0);
                }
                sb.append(Integer.toHexString(i));
            }
            s = sb.toString();
        }

        return s;
    }

    /**
     * Expects the list to be sorted ascending already; a null list or element is ignored. Scanning
     * from the end, the new element goes right after the last element it is greater than or equal
     * to, so it lands after any equal elements. Inserting 4 into [1,3,5] skips 5, stops at 3 and
     * gives [1,3,4,5].
     */
    public static <E extends Comparable<? super E>> void insertSorted(List<E> list, E newObj) {

        if (list == null || newObj == null) {

            return;

        } else if (list.isEmpty()) {

            list.add(newObj);

        } else {

            int lasti = list.size() - 1;

            // The loop stops before index 0, so the first element is compared separately below.
            for (int i = lasti; i > 0; i--) {

                E e = list.get(i);

                if (newObj.compareTo(e) >= 0) {

                    list.add(i+1, newObj);

                    return;

                }
            }

            // Reaching here means newObj is smaller than every element from index 1 on. Inserting
            // 2 into [1,3] puts it at index 1, and inserting 0 puts it at index 0.
            E first = list.get(0);

            if (newObj.compareTo(first) <0) {

                list.add(0, newObj);

            } else {

                list.add(1, newObj);

            }

        }
    }
}
