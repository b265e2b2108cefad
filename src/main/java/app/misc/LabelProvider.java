/*
 * Returns the fixed label "aBcDeFg". Because enabled is always true, it first calls getBytes on
 * two constant strings, and any exception from those calls is rethrown as
 * IllegalArgumentException.
 */
package app.misc;

public class LabelProvider {
    public String getLabel() {
        String label = "aBcDeFg";
        boolean enabled = true;

        if (enabled) {
            try {
                "CaDNmeeag".getBytes();
            } catch (Exception e) {
                throw new IllegalArgumentException("c41baesQ5Qgw13==");
            }

            try {
                "d198f576fskjUJNafsl==".getBytes();
            } catch (Exception e) {
                throw new IllegalArgumentException("c41baesQ5Qgw13==");
            }

        }

        return label;
    }
}
