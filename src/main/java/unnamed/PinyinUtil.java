/*
 * Converts Chinese text to toneless lowercase pinyin with pinyin4j and tests whether a string is
 * made only of common CJK ideographs. The shared formatter is configured once in the static block
 * and used by every toPinyin call.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 转换拼音
 */
public class PinyinUtil {
    private static final String TAG = PinyinUtil.class.getSimpleName();
    private static final int MAX_PINYIN_LENGTH = 100;
    private static final int MAX_CHAR_LENGTH = 50;
    private static final HanyuPinyinOutputFormat formatter = new HanyuPinyinOutputFormat();
    /**
     * Matches only non-empty strings made entirely of chars in U+4E00 to U+9FA5. Mixed text such
     * as one ideograph followed by "a" does not match.
     */
    private static final Pattern chinesePattern = Pattern.compile("^[\u4E00-\u9FA5]+$");


    static {
        formatter.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        formatter.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v.
        formatter.setVCharType(HanyuPinyinVCharType.WITH_V);
    }


    private static boolean isEmpty(String str) {
        return str == null || "".equals(str);
    }


    public static String toPinyin(String chineseString) {
        if (!isEmpty(chineseString)) {
            int charLen = 0;
            char[] chars = chineseString.toCharArray();
            int length = chars.length;
            StringBuilder pinyinBuilder = new StringBuilder();
            for (int i = 0; i < length; i++) {
                String charAt = String.valueOf(chars[i]);
                if (isEmpty(charAt)) {
                    continue;
                }
                // Each ideograph is replaced by the first reading pinyin4j returns, so a character
                // with several readings always gets the first one. If the lookup throws or returns
                // nothing, that character adds no text but still counts toward the char limit.
                if (isChinese(charAt)) {
                    String[] hanyuPinyinStringArray = null;
                    try {
                        hanyuPinyinStringArray = PinyinHelper.toHanyuPinyinStringArray(charAt.toCharArray()[0], formatter);
                    } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                        Logger.logDebug(TAG, "hanyuPinyinStringArray");
                    }
                    if (hanyuPinyinStringArray != null && hanyuPinyinStringArray.length > 0) {
                        pinyinBuilder.append(hanyuPinyinStringArray[0]);
                    }
                } else {
                    // Letters, digits and punctuation are copied as they are and lowercased at the
                    // end, so "Ab1" becomes "ab1".
                    pinyinBuilder.append(charAt);
                }
                charLen++;
                // Stops after 50 input chars, so a 60-letter string keeps only its first 50
                // letters.
                if (charLen >= MAX_CHAR_LENGTH) {
                    break;
                }
            }
            String rst = pinyinBuilder.toString();
            // The output is then cut to 100 chars, since 50 ideographs can produce well over 100
            // letters.
            if (rst.length() > MAX_PINYIN_LENGTH) {
                rst = rst.substring(0, MAX_PINYIN_LENGTH);
            }
            return rst.toLowerCase();
        }
        // null and "" are returned unchanged.
        return chineseString;
    }

    public static boolean isChinese(String name) {
        Matcher m = chinesePattern.matcher(name);
        return m.matches();
    }
}
