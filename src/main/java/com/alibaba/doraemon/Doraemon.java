/*
 * Holds a process-wide registry of named ArtifactFetcher instances. init keeps the application
 * context once and discovers fetchers from the app's manifest meta-data, registering each after
 * its dependencies. getArtifact later looks up a fetcher by name and asks it for its artifact, and
 * it throws if init has not set the context. Every method that changes shared state synchronizes
 * on the class.
 */
package com.alibaba.doraemon;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Doraemon {
    public static final String build_version = "1.4.0";
    public static final int version = 1;
    public static Context sContext;
    private static final Map<String, ArtifactFetcher> sArtifacts =
            new HashMap<String, ArtifactFetcher>();
    private static boolean sIsDebug = false;


    public synchronized static void setDebugMode(boolean isDebug) {
        sIsDebug = isDebug;
    }


    public synchronized static boolean getDebugMode() {
        return sIsDebug;
    }

    /**
     * A null instance is ignored, and a second fetcher under the same name replaces the first. The
     * fetcher is initialised with sContext, which is still null if this runs before init.
     */
    public synchronized static void registerArtifactFetcher(String name, ArtifactFetcher instance) {
        if (instance != null) {
            instance.init(sContext);
            sArtifacts.put(name, instance);
        }
    }

    public synchronized static Object getArtifact(String name) {
        if (sContext == null) {
            throw new RuntimeException("please call Doraemon init method first");
        }
        Object ret = null;
        ArtifactFetcher instance = sArtifacts.get(name);
        if (instance != null) {
            ret = instance.getArtifact();
        }
        return ret;
    }

    public synchronized static void init(Context context) {
        if (context == null) {
            throw new NullPointerException("use null to init doraemon");
        }

        // Only the first call does any work, and later calls return at once. Because sContext is
        // set before discovery, a discovery that throws is not retried.
        if (sContext == null) {
            sContext = context.getApplicationContext();
            try {
                ApplicationInfo appInfo =
                        sContext.getPackageManager().getApplicationInfo(
                                sContext.getPackageName(), PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_META_DATA);

                // No meta-data declared: nothing to register
                if (appInfo.metaData == null) {
                    return;
                }

                Set<String> keys = appInfo.metaData.keySet();
                Map<String, MetaData> components = new HashMap<String, MetaData>(30);

                for (String key : keys) {
                    // A key qualifies only if it has the form name:fetcherClass with a non-empty
                    // name and a class containing com.alibaba.doraemon. For example,
                    // a:com.alibaba.doraemon.X gives component a with fetcher class
                    // com.alibaba.doraemon.X. The key's value lists dependency names separated by
                    // semicolons.
                    String[] group = key.split(":");
                    if ((group != null && group.length == 2) &&
                            (group[0].length() > 0 && group[1].contains("com.alibaba.doraemon"))) {

                        MetaData meta = components.get(group[0]);

                        // Only the first key seen for a name is kept, and HashMap iteration order
                        // decides which key that is.
                        if (meta == null) {
                            meta = new MetaData();
                            meta.mName = group[0];
                            meta.mFetcher = group[1];
                            String dependency = appInfo.metaData.getString(key);
                            if (!TextUtils.isEmpty(dependency)) {
                                meta.mDependencys = dependency.split(";");
                            }
                            components.put(meta.mName, meta);
                        }
                    }
                }

                // Components are visited in no fixed order. initComponent registers dependencies
                // first, and mIsReg stops a component from being registered twice.
                Collection<MetaData> values = components.values();
                for (MetaData value: values) {
                    initComponent(value, components);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks dependencies depth first before instantiating the component itself. A dependency name
     * that is not among the discovered components throws a RuntimeException, which propagates out
     * of init.
     */
    private static void initComponent(MetaData component, Map<String, MetaData> allComponent) {
        if (!component.mIsReg) {
            try {
                if (component.mDependencys != null && component.mDependencys.length != 0) {
                    for (String dependency : component.mDependencys) {
                        MetaData dependcnyComp = allComponent.get(dependency);
                        if (dependcnyComp == null) {
                            throw new RuntimeException("can't found " + component.mName + "'s dependency: " + dependency);
                        } else if (!dependcnyComp.mIsReg) {
                            initComponent(dependcnyComp, allComponent);
                        }
                    }
                }

                // The class needs an accessible no-arg constructor. On a reflection failure the
                // stack trace is printed and mIsReg stays false.
                Class<?> clazz = Class.forName(component.mFetcher);
                ArtifactFetcher fetcher = (ArtifactFetcher) clazz.newInstance();
                // registerArtifactFetcher is also synchronized, and init already holds the class
                // lock, which Java monitors allow to be re-entered.
                registerArtifactFetcher(component.mName, fetcher);
                component.mIsReg = true;

                DoraemonLog.d("Doraemon", "init fetcher=" + component.mName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public static Context getContext() {
        return sContext;
    }

    static class MetaData {
        public String mName;
        public String mFetcher;
        public String[] mDependencys;
        public boolean mIsReg = false;
    }

}
