/*
 * Shows a square recording panel with a countdown, a waveform, a tip line and a frame-animated
 * image, and hides it again when a watched broadcast arrives. show() and hide() work as a pair:
 * show starts the countdown, waveform and animation and registers the broadcast receiver, hide
 * stops them and unregisters it, and receiverRegistered keeps either step from running twice. The
 * tip text follows setRecordTip, showTip and hideTip through the shared recordingCancelled flag.
 * setAudioData filters the levels before handing them to the waveform.
 */
package com.sytefen.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sytefen.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DisplayUtils;
import unnamed.Logger;

public class DetailWaveView extends RelativeLayout {

    private static final String TAG = DetailWaveView.class.getSimpleName();
    /**
     * Starts true, so the first setRecordTip(false) animates the tip to the recording text, while
     * a first setRecordTip(true) changes only its visibility.
     */
    private boolean recordingCancelled = true;
    public ReversalTextView tipView;
    private ImageView henImageView;
    private AnimationDrawable waveAnimation;
    private RecordCountDownView durationView;
    private SiriWaveformView waveformView;
    private boolean receiverRegistered;

    public DetailWaveView(Context context) {
        super(context);
        initView(context);
    }

    public DetailWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DetailWaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this view as root attaches the layout's children here, so bindViews can
        // find them by id and must run after this call.
        LayoutInflater.from(context).inflate(R.layout.detail_page_wave_view, this);
        bindViews();
        // The animation is built once and set as the image's background; show and hide only start
        // and stop it.
        waveAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.hen_wave);
        henImageView.setBackgroundDrawable(waveAnimation);
    }

    private void bindViews() {
        durationView = (RecordCountDownView) findViewById(R.id.detail_page_wave_view_duration);
        waveformView = (SiriWaveformView) findViewById(R.id.detail_page_wave_view_siri);
        tipView = (ReversalTextView) findViewById(R.id.detail_page_wave_view_tip);
        henImageView = (ImageView) findViewById(R.id.detail_page_hen_img);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Layout params exist here because the view is being attached to a parent. The height is
        // set to the screen width, so the panel is square: a 1080 px wide screen gives a 1080 px
        // tall panel and, at density 3, a 1080 − 120 = 960 px tall image.
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        lp.height = DisplayUtils.getScreenWidth(getContext());
        this.setLayoutParams(lp);
        ViewGroup.LayoutParams lpi = this.henImageView.getLayoutParams();
        lpi.height = lp.height - DisplayUtils.dpToPx(getContext(), 40f);
        this.henImageView.setLayoutParams(lpi);

        // Passes the screen width less 45 dp, which is 1080 − 135 = 945 px at density 3.
        this.waveformView.setRightPadding(DisplayUtils.getScreenWidth(getContext())- DisplayUtils.dpToPx(getContext(), 45f));

    }

    private void registerCallReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        // The receiver listens for these actions, including the platform phone-state change and
        // screen-off; any one of them makes it hide the view.
        intentFilter.addAction("com.alibaba.android.babylon.action.voipstart");
        intentFilter.addAction("CALL_STATE_RINGING");
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intentFilter.addAction("android.intent.action.ANSWER");
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

        getContext().registerReceiver(callStateReceiver, intentFilter);
    }

    public void show() {
        setVisibility(VISIBLE);
        durationView.start(15);
        waveformView.start();

        // Registers only on the first show after a hide; a failure is logged and swallowed so the
        // panel still appears.
        if (!receiverRegistered) {
            try {
                registerCallReceiver();
            } catch (Exception e) {
                Logger.logDebug(TAG, "inCallBroadcastReciver rgeisterReceiver fail");
                e.printStackTrace();
            }
        }
        receiverRegistered = true;

        this.henImageView.setVisibility(View.VISIBLE);
        // Starting only when not running keeps repeated show calls from restarting the frame
        // sequence.
        if (waveAnimation != null) {
            if (!waveAnimation.isRunning()) {
                waveAnimation.start();
            }
        }

    }

    public void hide() {
        setVisibility(GONE);
        durationView.stop();
        waveformView.stop();

        // Unregistering only when flagged avoids the IllegalArgumentException the platform throws
        // for a receiver that is not registered; any failure is logged and swallowed.
        if (receiverRegistered) {
            try {
                getContext().unregisterReceiver(callStateReceiver);
            } catch (Exception e) {
                Logger.logDebug(TAG, "inCallBroadcastReciver unrgeisterReceiver fail");
                e.printStackTrace();
            }
        }
        receiverRegistered = false;

        henImageView.setVisibility(View.GONE);
        if (waveAnimation != null) {
            if (waveAnimation.isRunning()) {
                waveAnimation.stop();
            }
        }

    }

    public void setRecordTip(boolean isCancel) {
        if (tipView.getVisibility() == View.GONE) {
            tipView.setVisibility(View.VISIBLE);
        }
        // The tip text animates only when the cancel state changes, so repeated calls with the
        // same value do nothing. The cancel text uses orange and the recording text passes 0 as
        // its color.
        if (recordingCancelled != isCancel) {

            if (isCancel) {
                tipView.animateTextChange(getResources().getString(R.string.cancel_record_tips), getResources().getColor(R.color.orange));
            } else {
                tipView.animateTextChange(getResources().getString(R.string.recording), 0);
            }

            recordingCancelled = isCancel;
        }
    }

    /**
     * Resets recordingCancelled to false so that a later setRecordTip(true) animates to the cancel
     * text; hideTip resets it the same way while hiding the tip.
     */
    public void showTip() {
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(getResources().getString(R.string.recording));
        tipView.setBackgroundColor(0);
        recordingCancelled = false;
    }

    public void hideTip() {
        tipView.setVisibility(View.GONE);
        tipView.setText(getResources().getString(R.string.recording));
        tipView.setBackgroundColor(0);
        recordingCancelled = false;
    }

    public void setAudioData(List<Integer> audioData) {
        // A null list is ignored, and the waveform keeps its previous data.
        if (audioData != null) {

            List<Integer> filteredList = new ArrayList<Integer>();

            for (int d : audioData) {
                // Only levels strictly between 0 and 1000 pass, so [0, 12, 999, 1000, -3] yields
                // [12, 999].
                if (d > 0 && d < 1000) {
                    filteredList.add(d);
                }
            }
            waveformView.setAudioData(filteredList);
            waveformView.requestLayout();
        }
    }

    private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // hide() also unregisters this receiver, so after one broadcast it stays off until the
            // next show.
            hide();

        }
    };

}
