/*
 * Holds fixed build constants: build type, distribution channel, package name, version name and
 * code, environment, and a debug flag set to false.
 */
package unnamed;

/**
 * App config
 */
public final class AppConfig {

    public static final String BUILD_TYPE = "release";
    public static final String CHANNEL = "AndroidMarket";
    public static final String PACKAGE_NAME = "com.sytefen";
    public static final String VERSION_NAME = "1.2.0";
    public static final String ENVIRONMENT  = "production";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 201402110;
}
