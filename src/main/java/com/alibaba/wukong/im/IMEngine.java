/*
 * Static entry point of the SDK. launch sets up auth, the encrypted database and the service
 * locator once. After that, getIMService hands out services, and it refuses to run before launch.
 * The context and push fields are filled by static injection, not by launch.
 */
package com.alibaba.wukong.im;

import android.content.Context;

import com.alibaba.bee.DBManager;
import com.alibaba.wukong.AuthConstants;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.im.push.IMPush;

import java.util.concurrent.Executor;

import javax.inject.Inject;

import com.alibaba.wukong.im.context.IMContext;
import unnamed.ServiceLocator;

/**
 * Entry of IM SDK
 * 
 */
public class IMEngine {
    @Inject
    protected static IMContext sIMContext;

    @Inject
    protected static IMPush sIMPush;

    private static boolean  mInitialized = false;

    public static <T> T getIMService(Class<T> serviceClass) {
        verify();
        return ServiceLocator.getService(serviceClass);
    }

    /**
     * Synchronized so that two threads cannot both pass the flag check; later calls do nothing,
     * even with a different context.
     */
    public static synchronized void launch(Context context) {
        if (!mInitialized) {
            AuthService.getInstance().init(context);
            AuthService.getInstance().setVersion("im", 5);
            DBManager.getInstance().init(context);
            DBManager.getInstance().setCryptEnabled(true);
            ServiceLocator.init(context.getApplicationContext());
            mInitialized = true;
        }
    }

    private static void verify() {
        if(!mInitialized) {
            throw new RuntimeException("please call IMEngine.launch method first");
        }
    }

    /**
     * Unlike getIMService, this does not check for launch, and it needs static injection to have
     * filled sIMContext first.
     */
    public static void setThreadPool(Executor pool) {
        sIMContext.setThreadPool(pool);
    }

    public static void setEnvironment(AuthConstants.Environment env) {
        AuthService.getInstance().setEnvironment(env);
    }

    public static void setUserAvailable(boolean userAvailable) {
        IMConstants.USER_AVAILABLE = userAvailable;
    }
}
