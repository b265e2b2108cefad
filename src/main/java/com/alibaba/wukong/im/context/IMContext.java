package com.alibaba.wukong.im.context;

import android.content.Context;

import com.alibaba.wukong.auth.AuthInfo;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.im.base.IMDatabase;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Context of the IM SDK: the current user, its database and the executor of the tasks
 */
@Singleton
public class IMContext {

    private static final String DATABASE_PREFIX = "wukong_";

    private final Context mContext;
    private final AuthService mAuth;
    private Executor mExecutor;
    private String mDatabaseName;

    @Inject
    public IMContext(@Named("wukongim") Context context, AuthService auth) {
        mContext = context;
        mAuth = auth;
        mExecutor = Executors.newFixedThreadPool(4);
    }

    public Executor getExecutor() {
        return mExecutor;
    }

    public void setThreadPool(Executor pool) {
        if (pool != null) {
            mExecutor = pool;
        }
    }

    public long getOpenId() {
        AuthInfo info = mAuth.latestAuthInfo();
        return info == null ? 0 : info.getOpenId();
    }

    public String getDomainId() {
        AuthInfo info = mAuth.latestAuthInfo();
        return info == null ? null : info.getDomain();
    }

    public String getClientId() {
        AuthInfo info = mAuth.latestAuthInfo();
        return info == null ? null : info.getNickname();
    }

    /**
     * the bee database of the current user
     */
    public synchronized String getDatabaseName() {
        String name = DATABASE_PREFIX + getOpenId();
        if (!name.equals(mDatabaseName)) {
            IMDatabase.checkDatabase(mContext, name);
            mDatabaseName = name;
        }
        return mDatabaseName;
    }
}
