/*
 * Header entry of the contact list that holds one letter; null or empty input becomes "#", and its
 * item type is 2.
 */
package unnamed;

import android.text.TextUtils;

public class LetterContactModel extends AbsContactModel {
    public final String letter;

    public LetterContactModel(String lettter) {
        this.letter = TextUtils.isEmpty(lettter) ? "#" : lettter;
    }

    public String getLetter() {
        return letter;
    }

    @Override
    public int getItemType() {
        return 2;
    }

}
