/*
 * Hands out display nicknames from a fixed list of ten food names and measures name length with
 * Chinese characters counted double. PinyinUtil does the Chinese check and supplies pinyin
 * initials.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class NickHelper {
    private static String[] nicks = new String[]{
            "柠檬", "煎蛋", "雪糕", "热狗", "寿司",
            "棒棒糖", "火鸡腿", "蛋糕", "甜甜圈", "樱桃"
    };

    /**
     * Returns the first UTF-16 char as a string, or "" for a null or empty nick.
     */
    public static String firstCharOf(String nick) {
        String first = "";
        if (!TextUtils.isEmpty(nick)) {
            first = nick.substring(0, 1);
        }
        return first;
    }

    public static boolean isChineseChar(char c) {
        return PinyinUtil.isChinese(String.valueOf(c));
    }

    public static boolean isChinese(String character) {
        return PinyinUtil.isChinese(character);
    }

    public static char toUpperPinyinInitial(char c) {
        String pinyin = PinyinUtil.toPinyin(String.valueOf(c));
        // Upper-cases the pinyin and takes its first char. Non-Chinese chars pass through toPinyin
        // unchanged, so 'a' gives 'A'.
        return pinyin.toUpperCase().charAt(0);
    }

    public static HashMap<Long, String> buildNickMap(List<Long> uidList) {
        if (uidList == null) {
            return null;
        }
        Logger.logDebug("NickHelper", "before sort:" + uidList);
        // Sorts the caller's list in place, so names follow uid order. For example, [42, 7] sorts
        // to [7, 42], giving 7 the first name and 42 the second; the eleventh uid wraps back to
        // the first name.
        Collections.sort(uidList);
        Logger.logDebug("NickHelper", "after sort" + uidList);
        HashMap<Long, String> map = new HashMap<>();
        for (int i = 0; i < uidList.size(); i++) {
            map.put(uidList.get(i), nicks[i % nicks.length]);
        }
        return map;
    }

    public static String randomNick() {
        Random random = new Random();
        // Creates a new Random on each call. nextInt(9) yields indices 0 to 8.
        int i = random.nextInt(9);
        return nicks[i];
    }

    public static String nickFor(long uid) {
        return nicks[indexFor(uid)];
    }

    public static int indexFor(long uid) {
        int index = 0;
        // Zero and negative uids map to index 0. Otherwise the index is uid % 10, so uid 23 gives
        // 3.
        if (uid > 0) {
            int mod = nicks.length;
            index = (int) (uid % mod);
        }
        return index;
    }

    /**
     * name must be non-null. The budget is 10 units, with Chinese chars costing 2 and others 1.
     * "ab" plus four Chinese chars is exactly 10 and passes; six Chinese chars reach 12 and return
     * false as soon as the limit is passed.
     */
    public static boolean isNameLengthValid(String name) {
        int length = 0;
        for (int i = 0; i < name.length(); i++) {
            if (isChineseChar(name.charAt(i))) {
                length += 2;
            } else {
                length++;
            }
            if (length > 10) {
                return false;
            }
        }
        return true;
    }
}
