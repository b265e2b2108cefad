/*
 * Global switch read by MsgPackEncoder: true writes Dates with the DATE head.
 */
package unnamed;

public final class Settings {
	public static boolean useDateType = false;
}
