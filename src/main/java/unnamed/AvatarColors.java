/*
 * Assigns users display colours from a fixed table of 26 hex strings: a nickname maps to a stable
 * entry by summing its character codes, while randomColor parses a random entry into an ARGB int.
 */
package unnamed;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.Random;

/**
 * 获取用户的颜色
 */
public class AvatarColors {
    private static String[] COLORS = new String[] { "#911e19", "#ffa6ac", "#f1cdb0", "#59a407", "#f9cd20",
            "#2da5ed", "#c82271", "#fe2502", "#2a0602", "#532a4e", "#f8416d", "#ff530d", "#c4c4c4", "#00941c",
            "#6aaae6", "#3e1322", "#738489", "#b40cd2", "#303133", "#d34141", "#567fe5", "#48cfad",
            "#ed5565", "#fc6e51", "#ff5400", "#40979f"
    };
    /**
     * 获取随机颜色
     */
    public static int randomColor() {
        // nextInt(11) returns 0 to 10, so only the first eleven entries of the table can come up.
        final int i = new Random().nextInt(11);
        return Color.parseColor(COLORS[i]);
    }

    /**
     * 根据用户名字来获取用户的颜色
     */
    public static String colorForNick(String nick) {
        String color;

        if (TextUtils.isEmpty(nick)) {
            color = COLORS[0];
        } else {
            int offeset = 0;
            for (int i = 0; i < nick.length(); i++) {
                // Summing char values makes the choice independent of character order; e.g. "ab"
                // gives 97+98=195, and 195 % 26 = 13 selects "#00941c".
                offeset += (int) nick.charAt(i);
            }
            int index = offeset % COLORS.length;
            color = COLORS[index];
        }
        return color;
    }
}
