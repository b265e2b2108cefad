/*
 * Creates one dynamic proxy per service interface and caches it, so repeated calls return the same
 * instance. Each proxy is backed by its own RpcCall, which carries the app name taken from the
 * interface's RpcApp annotation.
 */
package com.selrovel.idl.client;

import java.lang.reflect.Proxy;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import unnamed.RpcApp;
import unnamed.RequestService;
import unnamed.RpcClient;

public class ServiceFactory {

    private final static ConcurrentMap<Class<?>, Object> proxyCache =
            new ConcurrentHashMap<Class<?>, Object>();

    private ServiceFactory() {
    }

    public static <T> T get(Class<T> aClass) {
        // The whole check-then-create runs under this lock, so two threads cannot build separate
        // proxies for the same interface.
        synchronized (proxyCache) {
            Object proxy = proxyCache.get(aClass);
            if (proxy == null) {
                // These checks run only on first creation; once cached, the interface is returned
                // directly.
                if (!aClass.isInterface()) {
                    throw new IllegalArgumentException("Not a interface: " + aClass);
                }
                if (!RpcClient.class.isAssignableFrom(aClass) && !RequestService.class.isAssignableFrom(aClass)) {
                    throw new IllegalArgumentException("Not a RPC client interface: " + aClass);
                }

                RpcApp annotation = aClass.getAnnotation(RpcApp.class);
                // Without RpcApp, appName stays null and the URLs omit the "Adaptor" segment.
                String appName = null;
                if (annotation != null) {
                    appName = annotation.appName();
                }

                proxy = Proxy.newProxyInstance(aClass.getClassLoader(),
                        new Class[]{aClass}, new RpcCall(appName));
                proxyCache.put(aClass, proxy);
            }

            return (T) proxy;
        }
    }
}
