/*
 * Shows an 80dp square icon dialog in the middle of the screen that reports success or failure and
 * closes itself after a delay. A Handler posts the dismissal. showWithState removes any pending
 * dismissal before posting a new one, so calling it again restarts the timer, and dismissNow
 * removes it and closes at once.
 */
package com.sytefen.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sytefen.R;

import unnamed.DisplayUtils;

public class NotifyInfoDialog extends Dialog {

    public static final int STATE_SUCCEED = 0;
    public static final int STATE_FAILED = 1;

    private Handler handler;
    private ImageView iconView;

    public NotifyInfoDialog(Context context) {
        super(context, R.style.NotifyInfoDialogTheme);
        int size = DisplayUtils.dpToPx(context, 80);
        DisplayUtils.initStatusBar(context);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = size;
        lp.height = size;
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lp);
        // Clearing the dim flag leaves the screen behind the small icon at full brightness.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        iconView = (ImageView) LayoutInflater.from(context).inflate(R.layout.notify_info_dialog_view, null);
        ViewGroup.LayoutParams llp = new ViewGroup.LayoutParams(size, size);
        setContentView(iconView, llp);
        // A Handler with no arguments is bound to the constructing thread's Looper, so the dialog
        // must be built on a thread that has one.
        handler = new Handler();

    }

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            // The dialog may already have been closed by other means, so it is dismissed only if
            // it is still showing.
            if (NotifyInfoDialog.this.isShowing()) {
                NotifyInfoDialog.this.dismiss();
            }
        }
    };

    public void showWithState(int state, long time) {
        handler.removeCallbacks(dismissRunnable);
        if (time <= 0) {
            // A time of zero or less falls back to 2 seconds.
            time = 2_000L;
        }
        // A state other than the two constants keeps whichever icon was shown last.
        switch (state) {
            case STATE_SUCCEED:
                iconView.setImageResource(R.drawable.send_succeed);
                break;
            case STATE_FAILED:
                iconView.setImageResource(R.drawable.send_failed);
                break;
        }
        show();
        handler.postDelayed(dismissRunnable, time);
    }

    public void dismissNow() {
        handler.removeCallbacks(dismissRunnable);
        dismiss();
    }

}
