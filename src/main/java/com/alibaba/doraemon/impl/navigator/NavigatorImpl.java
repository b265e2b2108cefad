/*
 * Resolves a URL to an Activity and starts it through an ACTION_VIEW intent, holding the launch
 * back behind a login step when the target asks for one. A caller must call from first to set the
 * Context, then one of the to overloads. to queries the PackageManager and picks the first match.
 * It then either starts that match through the private startActivity, or parks itself in the
 * static sAuthenticatorNav and calls the Authenticator's login. loginFinshAndForward later resumes
 * the parked navigation. The authenticator, page-switch listener and parked navigator are static,
 * so every instance shares them and only one navigation can wait for login at a time.
 */
package com.alibaba.doraemon.impl.navigator;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.doraemon.navigator.Authenticator;
import com.alibaba.doraemon.navigator.IntentRewriter;
import com.alibaba.doraemon.navigator.Navigator;
import com.alibaba.doraemon.navigator.PageSwitchListener;

import java.util.List;

public class NavigatorImpl implements Navigator {

    private final static String LOG_TAG = "Navigator";
    private final static String NAV_LOGIN = "Navlogin";

    private Context mContext;
    private Intent mIntent;
    private IntentRewriter mIntentRewriter;
    /**
     * The navigator waiting on login; a newer navigation that needs login overwrites it.
     */
    private static Navigator sAuthenticatorNav;

    private static Authenticator sAuthenticator;
    private static PageSwitchListener sSwitchListener;

    protected NavigatorImpl() {

    }

    @Override
    public NavigatorImpl from(Context fromContext) {
        mContext = fromContext;
        return this;
    }

    @Override
    public void to(String toUrl) {
        to(toUrl, null, null);
    }

    @Override
    public void to(String toUrl, String packageName) {
        to(toUrl, packageName, null);
    }

    @Override
    public boolean to(String toUrl, String packageName, IntentRewriter rewriter) {
        if (mContext == null) {
            throw new RuntimeException("please call from method first");
        }

        if (TextUtils.isEmpty(toUrl)) {
            Log.e(LOG_TAG, "app starts a null-url switch");
            return false;
        }

        mIntentRewriter = rewriter;
        Uri dataUri = Uri.parse(toUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(dataUri);
        // mIntent is a copy, so setting a package on it leaves intent unrestricted for the
        // fallback launch below.
        mIntent = new Intent(intent);
        if (!TextUtils.isEmpty(packageName)) {
            mIntent.setPackage(packageName);
        } else {
            mIntent.setPackage(mContext.getPackageName());
        }
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(mIntent, PackageManager.GET_META_DATA
                                                                   | PackageManager.GET_INTENT_FILTERS);

        // 去除 DEFAULT Category名单 满足条件的Activity
        if (list != null && list.size() != 0) {
            // Walks backwards so removing an entry does not shift the entries still to be checked;
            // matches whose intent filter has CATEGORY_DEFAULT are dropped.
            for (int i = list.size(); i > 0; --i) {
                ResolveInfo info = list.get(i - 1);
                if (info.filter != null && info.filter.hasCategory(Intent.CATEGORY_DEFAULT)) {
                    list.remove(i - 1);
                }
            }
        }
        // 白名单没有满足条件的Activity
        if (list == null || list.size() == 0) {
            // With nothing left, falls back to matches that do carry the default category.
            list = pm.queryIntentActivities(mIntent, PackageManager.MATCH_DEFAULT_ONLY
                                                     | PackageManager.GET_META_DATA);
        }

        if (list == null || list.size() == 0) {
            // When a package was named, there is no fallback outside it.
            if (!TextUtils.isEmpty(packageName)) {
                return false;
            }

            try {
                // 尝试启动系统默认注册的启动
                if (rewriter != null) {
                    // The unrestricted intent, with no package or component, is left for the
                    // system to resolve; any failure to start is logged and reported as false.
                    mIntent = rewriter.onIntentRewrite(intent);
                } else {
                    mIntent = intent;
                }
                mContext.startActivity(mIntent);
                return true;
            } catch (Exception e) {
                Log.w(LOG_TAG, "there is no Activity for the switch. url:" + toUrl);
            }
            return false;
        }

        ResolveInfo info = list.get(0);
        // 如果已经登录，则不需要再次登录
        if (sAuthenticator != null && sAuthenticator.isLogin()) {
            // A logged-in user skips the login checks, and the first match is started directly.
            startActivity(info.activityInfo, mIntent, rewriter);
            return true;
        }

        boolean needLogin = false;
        // 检测目标Activity是否需要登录态
        if (info.activityInfo.metaData != null) {
            // The Navlogin meta-data flag reads as false when it is absent.
            needLogin = info.activityInfo.metaData.getBoolean(NAV_LOGIN);
        }
        // 检测URL是否需要登录态
        try {
            // OR-ing lets either source require login. parseBoolean is true only for "true" in any
            // case, so ?Navlogin=TRUE needs login, while Navlogin=1 or no parameter leaves it
            // unchanged. Opaque URIs such as mailto: throw here, and the catch leaves the
            // meta-data result.
            needLogin |= Boolean.parseBoolean(dataUri.getQueryParameter(NAV_LOGIN));
        } catch (Exception e) {
            Log.e(LOG_TAG, "" + e.getMessage());
        }

        // 未登录且目标需要登录
        if (needLogin) {
            // 未设置登录代理，出现异常
            if (sAuthenticator == null) {
                Log.e(LOG_TAG, "Activity need login. But Authenticator is not setted.");
                return false;
            }
            // The component is fixed now so the resumed launch goes to this match; the rewriter is
            // applied only when login finishes.
            mIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            // 备份当前Navigator
            sAuthenticatorNav = this;
            // 跳转到登录页面
            sAuthenticator.login(mContext);
            return true;
        }

        startActivity(info.activityInfo, mIntent, rewriter);
        return true;
    }

    @Override
    public void loginFinshAndForward() {
        // nothing is waiting for a login
        if (sAuthenticatorNav == null) {
            return;
        }
        if (sAuthenticatorNav != this) {
            // Called on another instance, the call is forwarded to the parked navigator, which
            // resumes with its own Context and intent.
            sAuthenticatorNav.loginFinshAndForward();
        } else {
            if (mIntentRewriter != null) {
                mIntent = mIntentRewriter.onIntentRewrite(mIntent);
            }
            if (sSwitchListener != null) {
                sSwitchListener.onPageSwitch(mIntent.getData().toString());
            }
            mContext.startActivity(mIntent);
            // Cleared after the launch so repeat calls return early.
            sAuthenticatorNav = null;
        }
    }

    private void startActivity(ActivityInfo activityInfo, Intent intent, IntentRewriter rewriter) {
        // Targets mIntent, not the intent argument, pinning it to the chosen Activity before the
        // rewriter sees it; the listener gets the URL of the possibly rewritten intent.
        mIntent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
        if (rewriter != null) {
            mIntent = rewriter.onIntentRewrite(mIntent);
        }
        if (sSwitchListener != null) {
            sSwitchListener.onPageSwitch(mIntent.getData().toString());
        }
        mContext.startActivity(mIntent);
    }

    @Override
    public void setLoginProcesser(Authenticator authenticator) {
        // Static, so this replaces the authenticator for every instance.
        sAuthenticator = authenticator;
    }

    @Override
    public void setPageSwitchListener(PageSwitchListener listener) {
        sSwitchListener = listener;
    }

}
