/*
 * Lazily builds and caches five PersistentConfig stores. Each getter returns its cached instance
 * if there is one. Otherwise it creates one only when context is non-null and configDir is
 * non-empty, and caches it. When those checks fail, it returns null without caching, so a later
 * call tries again. Common, package and lock store names get "_" plus resourceIdentifier when that
 * is non-empty, and reset drops all caches.
 */
package unnamed;

import android.content.Context;

public class PersistentConfigFactory {

    private Context context = null;
    private String resourceIdentifier = null;
    private String configDir = null;

    /**
     * Each cache field is null until its getter first succeeds, and again after reset.
     */
    private PersistentConfig cachedCommonConfig = null;
    private PersistentConfig cachedPackageConfig = null;
    private PersistentConfig cachedAppLockConfig = null;
    private PersistentConfig cachedServiceLockConfig = null;
    private PersistentConfig cachedGlobalConfig = null;

    public PersistentConfigFactory(Context context, String resourceIdentifier, String configDir) {
        this.context = context;
        this.resourceIdentifier = resourceIdentifier;
        this.configDir = configDir;
    }

    /**
     * After reset, the next getter call builds a new instance; the old ones are not committed
     * here.
     */
    public void reset() {
        cachedCommonConfig = null;
        cachedPackageConfig = null;
        cachedAppLockConfig = null;
        cachedServiceLockConfig = null;
        cachedGlobalConfig = null;
    }

    /**
     * Unlike the getters, this static method builds a new uncached instance on every call, and
     * returns null for a null context.
     */
    public static PersistentConfig createConfig(Context context) {
        if (context != null) {
            return new PersistentConfig(context, Constants2.SHARED_CONFIG_DIR,
                    "Quill2", false, true);
        }
        return null;
    }

    public PersistentConfig getCommonConfig() {

        PersistentConfig pcTmp = null;
        if (cachedCommonConfig != null) {
            pcTmp = cachedCommonConfig;
        }

        if (pcTmp == null) {
            if (context != null && !StringUtils.isEmpty(configDir)) {
                // For example, resourceIdentifier "abc" yields the name "UTCommon_abc", and an
                // empty one yields "UTCommon".
                if (!StringUtils.isEmpty(resourceIdentifier)) {
                    pcTmp = new PersistentConfig(context, configDir,
                            "UTCommon_" + resourceIdentifier, false, false);
                } else {
                    pcTmp = new PersistentConfig(context, configDir,
                            "UTCommon", false, false);
                }

                cachedCommonConfig = pcTmp;
            }
        }

        return pcTmp;
    }

    public PersistentConfig getGlobalConfig() {

        PersistentConfig pcTmp = null;
        if (cachedGlobalConfig != null) {
            pcTmp = cachedGlobalConfig;
        }

        if (pcTmp == null) {
            // A non-empty configDir is still required even though this store lives in the shared
            // directory, not in configDir.
            if (context != null && !StringUtils.isEmpty(configDir)) {
                pcTmp = new PersistentConfig(context, Constants2.SHARED_CONFIG_DIR,
                        "UTGlobal", false, false);
                cachedGlobalConfig = pcTmp;
            }
        }

        return pcTmp;
    }

    public PersistentConfig getPackageConfig() {

        PersistentConfig pcTmp = null;
        if (cachedPackageConfig != null) {
            pcTmp = cachedPackageConfig;
        }

        if (pcTmp == null) {
            if (context != null && !StringUtils.isEmpty(configDir)) {
                if (!StringUtils.isEmpty(resourceIdentifier)) {
                    pcTmp = new PersistentConfig(context, configDir,
                            "UTPackage_" + resourceIdentifier, false, false);
                } else {
                    pcTmp = new PersistentConfig(context, configDir,
                            "UTPackage", false, false);
                }

                cachedPackageConfig = pcTmp;
            }
        }

        return pcTmp;
    }

    public PersistentConfig getServiceLockConfig() {

        PersistentConfig pcTmp = null;
        if (cachedServiceLockConfig != null) {
            pcTmp = cachedServiceLockConfig;
        }

        if (pcTmp == null) {
            if (context != null && !StringUtils.isEmpty(configDir)) {
                // The test is the inverse of the one in getCommonConfig, with branches swapped, so
                // the naming rule is the same: an empty identifier gives the plain name.
                if (StringUtils.isEmpty(resourceIdentifier)) {
                    pcTmp = new PersistentConfig(context, configDir,
                            "UTPackageServiceLock", false, false);
                } else {
                    pcTmp = new PersistentConfig(context, configDir,
                            "UTPackageServiceLock_" + resourceIdentifier, false,
                            false);
                }

                cachedServiceLockConfig = pcTmp;
            }
        }

        return pcTmp;
    }

    public PersistentConfig getAppLockConfig() {

        PersistentConfig pcTmp = null;
        if (cachedAppLockConfig != null) {
            pcTmp = cachedAppLockConfig;
        }

        if (pcTmp == null) {
            if (context != null && !StringUtils.isEmpty(configDir)) {
                // Same naming rule: "UTPackageAPPLock" alone, or with "_" and the identifier
                // appended.
                if (StringUtils.isEmpty(resourceIdentifier)) {
                    pcTmp = new PersistentConfig(context, configDir,
                            "UTPackageAPPLock", false, false);
                } else {
                    pcTmp = new PersistentConfig(context, configDir,
                            "UTPackageAPPLock_" + resourceIdentifier, false,
                            false);
                }

                cachedAppLockConfig = pcTmp;
            }
        }

        return pcTmp;
    }
}
