package com.sytefen.util;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享 Halo: 用系统的分享面板发一段文字.
 */
public class ShareCenter {

    public ShareCenter(Activity activity) {
    }

    public void share(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /** 第三方登录授权 (友盟社会化组件) 的回调; 系统分享面板没有这一步. */
    public void handleSSO(int requestCode, int resultCode, Intent data) {
    }
}
