/*
 * Static front for android.util.Log, gated by two global flags. Each public method fixes a level
 * (verbose 1, info 3, error 5) and calls log. log drops empty content or labels, filters by log
 * type, prefixes the content and sends it to the matching Log method. Type 1 messages print when
 * dev or debug mode is on, and type 2 messages only in dev mode. Any other type passes the mode
 * filter.
 */
package unnamed;

import android.util.Log;

public class Logger3 {

    /**
     * The prefix goes in front of the message text; the label itself is passed as the Log tag.
     */
    private static String tagPrefix = "TBSEngine:";
    /**
     * These flags are static, so a setter call affects every caller of this class.
     */
    private static boolean devMode = false;
    private static boolean debugMode = false;

    /**
     * 设置开发模式
     *
     * @param isDev
     */
    public static void setDevMode(boolean isDev) {
        devMode = isDev;
    }


    /**
     * 设置调试模式
     *
     * @param isDebug
     */
    public static void setDebugMode(boolean isDebug) {
        debugMode = isDebug;
    }

    /**
     * Log日志输出方法
     */
    private static void log(int logType, int logLevel, String label, Object logContent,
                            Throwable throwable) {

        String lContent = StringUtils.toText(logContent);

        if (StringUtils.isEmpty(lContent) || StringUtils.isEmpty(label)) {
            return;
        }

        // For example, with dev off and debug on, info(1, ...) is printed but info(2, ...) is
        // dropped.
        if (logType == 1 && !devMode && !debugMode) {
            return;
        }

        if (logType == 2 && !devMode) {
            return;
        }

        // With "x" as content, the logged text is "TBSEngine:x".
        lContent = tagPrefix + lContent;

        // Levels 1 to 5 map to v, d, i, w and e. Any other level is silently dropped, and none of
        // the public methods here passes 2 or 4.
        switch (logLevel) {
            case 1:
                if (throwable != null) {
                    Log.v(label, lContent, throwable);
                } else {
                    Log.v(label, lContent);
                }
                break;

            case 2:
                if (throwable != null) {
                    Log.d(label, lContent, throwable);
                } else {
                    Log.d(label, lContent);
                }
                break;

            case 3:
                if (throwable != null) {
                    Log.i(label, lContent, throwable);
                } else {
                    Log.i(label, lContent);
                }
                break;

            case 4:
                if (throwable != null) {
                    Log.w(label, lContent, throwable);
                } else {
                    Log.w(label, lContent);
                }
                break;

            case 5:
                if (throwable != null) {
                    Log.e(label, lContent, throwable);
                } else {
                    Log.e(label, lContent);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 打印Verbose级别的日志 Verbose日志通常用于调试程序。
     *
     * @param logType
     * @param label
     * @param logContent
     */
    public static void verbose(int logType, String label, Object logContent) {
        log(logType, 1, label, logContent, null);
    }

    /**
	 * 打印Info级别的日志 Info日志可以理解为输出一些重要信息，告诉用户当前的执行情况。
	 *
	 * @param logType
	 * @param label
	 * @param logContent
	 */
    public static void info(int logType, String label, Object logContent) {
        log(logType, 3, label, logContent, null);
    }

    /**
	 * 打印Error级别的日志 Error日志可以理解为输出一些异常信息。
	 *
	 * @param logType
	 * @param label
	 * @param logContent
	 */
	public static void error(int logType, String label, Object logContent) {
		log(logType, 5, label, logContent, null);
	}
}
