/*
 * Switches between a masked photo preview of a recording and a drag-to-send control, depending on
 * how many people are selected. A change of the count across zero flips the mode through a dismiss
 * animation; its end handler rebuilds the visible views and plays the show animation, which may
 * then pop a one-time tip. In drag mode, upward movement picks one of the drag frames shown on
 * dragBg. Releasing on the last frame starts a message-driven run of the final frames through
 * FrameHandler, while an earlier release plays the visited frames backwards and then resets. When
 * the final frames end with people selected, it passes them to SendingView, calls OnSendListener
 * and finishes the fragment's activity when that animation ends.
 */
package com.sytefen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.doraemon.audio.OnPlayListener;
import com.sytefen.HaloApplication;
import com.sytefen.R;
import com.sytefen.fragment.ContactFragment;
import com.sytefen.util.SingleAudioMagician;

import java.lang.ref.WeakReference;

import unnamed.DisplayUtils;

public class SendView extends RelativeLayout {
	private static final int MODE_PHOTO = 0;
	private static final int MODE_CHICKEN = 1;
	private static final String TAG = "SendView";
	private static final String HAS_SHOW_SEND_TIP_KEY = "has_show_send_tip";
	private int maxDragHeight;
	private ContactFragment contactFragment;
	private SingleAudioMagician audioPlayer;
	private float lastY;
	private MaskImageView imageView;
	private TextView durationText;
	private TextView numText;
	private PopupWindow tipPopup;
	private View tip1;
	private View tip2;
	private OnSendListener onSendListener;
	private View chickenView;
	private Animation showAnimation;
	private Animation dismissAnimation;
	private Bitmap maskBitmap;
	private Bitmap photo;
	private String recordFilePath;
	private long recordDuration;
	private int mode = MODE_PHOTO;
	private boolean isTap;
	private float downY;
	private int touchSlop;
	private boolean consumed;
	/**
	 * Reused on every ACTION_DOWN to hold the current bounds of imageView and chickenView for the
	 * hit tests.
	 */
	private Rect hitRect = new Rect();
	private Rect chickenHitRect = new Rect();
	private int peopleNum;
	private Resources resources;
	private View dragBg;
	private int dragOffset;
	private int frameIndex;
	/**
	 * 22 is the last index of the 23-entry DRAG_FRAMES, so a release only counts as a send once
	 * the drag has reached the final drag frame.
	 */
	private int frameThreshold = 22;
	/**
	 * Per-frame time of the reverse playback, also used to compute when resetState runs after it.
	 */
	private static final int FRAME_DURATION_MS = 30;
	// 拖拽的动画帧
	private final static int DRAG_FRAMES[] = { R.drawable.chicken1,
			R.drawable.chicken2, R.drawable.chicken3, R.drawable.chicken4,
			R.drawable.chicken5, R.drawable.chicken6, R.drawable.chicken7,
			R.drawable.chicken8, R.drawable.chicken9, R.drawable.chicken10,
			R.drawable.chicken11, R.drawable.chicken12, R.drawable.chicken13,
			R.drawable.chicken14, R.drawable.chicken15, R.drawable.chicken16,
			R.drawable.chicken17, R.drawable.chicken18, R.drawable.chicken19,
			R.drawable.chicken20, R.drawable.chicken21, R.drawable.chicken22, R.drawable.chicken23 };

	// 释放时的动画帧
	private final static int FINAL_FRAMES[] = { R.drawable.chicken24,
			R.drawable.chicken25, R.drawable.chicken26, R.drawable.chicken27,
			R.drawable.chicken28, R.drawable.chicken29, R.drawable.chicken30,
			R.drawable.chicken31, R.drawable.chicken32, R.drawable.chicken33,
			R.drawable.chicken34, R.drawable.chicken35 };

	/**
	 * Lazily filled cache of decoded drag frames, indexed like DRAG_FRAMES; reverse playback uses
	 * only the entries filled during the drag, and playFinalAnimation empties it.
	 */
	private Drawable frameDrawables[] = new Drawable[DRAG_FRAMES.length];
	private TextView secondText;
	private SendingView sendingView;
	private Context context;
	/**
	 * Set when the dismiss animation starts; showSendTip requires it, so no tip can appear before
	 * the first mode switch.
	 */
	private boolean animating;

	public SendView(Context context) {
		super(context);
		init(context);
	}

	public SendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.send_view, this);
		bindViews();
		showAnimation = AnimationUtils.loadAnimation(context,
				R.anim.default_show);
		dismissAnimation = AnimationUtils.loadAnimation(context,
				R.anim.default_dismiss);
		showAnimation.setAnimationListener(showListener);
		dismissAnimation.setAnimationListener(dismissListener);
		audioPlayer = HaloApplication.getInstance().getAudioMagician();
		// Full drag distance in pixels; dragOffset is clamped to it and split into one equal step
		// per drag frame.
		maxDragHeight = DisplayUtils.dpToPx(context, 284.5f);
		resources = getResources();

		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		maskBitmap = BitmapFactory.decodeResource(resources, R.drawable.egg);
		// Translucent black overlay with alpha 50 out of 255.
		imageView.setFilter(Color.argb(50, 0, 0, 0));
		// The handler keeps only a weak reference to this view, so its queued frame messages do
		// not hold the view strongly.
		handler = new FrameHandler(this);
	}

	private void bindViews() {
		imageView = (MaskImageView) findViewById(R.id.send_view_img);
		durationText = (TextView) findViewById(R.id.send_view_duration);
		numText = (TextView) findViewById(R.id.send_view_num);
		chickenView = findViewById(R.id.send_view_chicken);
		dragBg = findViewById(R.id.send_view_dragbg);
		tip1 = findViewById(R.id.send_view_tip1);
		tip2 = findViewById(R.id.send_view_tip2);
		secondText = (TextView) findViewById(R.id.send_view_second_tv);
		sendingView = (SendingView) findViewById(R.id.send_view_sending);
	}

	public void setContactFragment(ContactFragment contactFragment) {
		this.contactFragment = contactFragment;
	}

	public void setOnSendListener(OnSendListener onSendListener) {
		this.onSendListener = onSendListener;
	}

	public interface OnSendListener {
		void onSendStart();
	}

	private Animation.AnimationListener showListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			showSendTip();
		}
	};

	private Animation.AnimationListener dismissListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			animating = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			Log.i(TAG, "dismiss  repeat");
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The views are swapped while the layout is dismissed, and only then shown again, so
			// the new mode never appears mid-animation.
			switch (mode) {
			case MODE_PHOTO: {
				imageView.setBitmaps(maskBitmap, photo);
				durationText.setText(recordDuration + "''");
				setPreviewVisible(true);
				chickenView.setVisibility(View.GONE);
				break;
			}
			case MODE_CHICKEN: {
				durationText.setText("");
				setPreviewVisible(false);
				chickenView.setVisibility(View.VISIBLE);
				break;
			}
			}
			// Reapplies the count badge here because addPeople from zero changes peopleNum without
			// calling setPeopleNum.
			setPeopleNum(peopleNum);
			playShowAnimation();
		}
	};

	public void playShowAnimation() {
		startAnimation(showAnimation);
	}

	private void playDismissAnimation() {
		startAnimation(dismissAnimation);
	}

	public void setPhoto(Bitmap bitmap) {
		// A null photo is replaced by a bundled fallback, so imageView always gets a mask and an
		// image.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(resources,
					R.drawable.wavefrom_bg_small_4);
		}
		this.photo = bitmap;
		imageView.setBitmaps(maskBitmap, bitmap);
	}

	public void setImagePath(String imagePath) {
		// The mask is set before loading, so the image loaded by path is drawn through it.
		imageView.setMaskBitmap(maskBitmap);
		HaloApplication.getInstance().getImageMagician()
				.setImageBackground(imageView, imagePath, null);
	}

	public void setRecordFilePath(String path) {
		this.recordFilePath = path;
	}

	public void setRecordDuration(long _duration) {
		// Milliseconds are truncated to whole seconds: 4750 becomes 4, shown as 4''.
		recordDuration = _duration / 1000;
		durationText.setText(recordDuration + "''");
	}

	private void setPeopleNum(int _num) {
		// Negative counts are clamped to 0, and the badge is hidden when the count is 0.
		peopleNum = _num <= 0 ? 0 : _num;
		if (peopleNum > 0) {
			numText.setVisibility(View.VISIBLE);
			numText.setText(String.valueOf(peopleNum));
		} else {
			numText.setVisibility(View.GONE);
		}
	}

	public void incrementPeople() {
		addPeople(1);
	}

	public void addPeople(int num) {
		// Going from zero to a positive count switches mode, and the badge is refreshed when the
		// dismiss animation ends; otherwise the badge updates at once.
		if (peopleNum == 0) {
			peopleNum += num;
			switchMode();
		} else {
			peopleNum += num;
			setPeopleNum(peopleNum);
		}
	}

	public void decrementPeople() {
		removePeople(1);
	}

	public void removePeople(int num) {
		// The count floors at 0, and reaching 0 switches mode; for example, 2 minus 3 gives 0 and
		// a switch.
		peopleNum -= num;
		if (peopleNum <= 0) {
			peopleNum = 0;
			switchMode();
		} else {
			setPeopleNum(peopleNum);
		}
	}

	private void switchMode() {
		// Toggles the mode flag at once, but the views change only when the dismiss animation
		// ends.
		switch (mode) {
		case MODE_PHOTO:
			mode = MODE_CHICKEN;
			break;
		case MODE_CHICKEN:
			mode = MODE_PHOTO;
			break;
		}
		playDismissAnimation();
	}

	private void setPreviewVisible(boolean show) {
		imageView.setVisibility(show ? View.VISIBLE : View.GONE);
		durationText.setVisibility(!show ? View.GONE : View.VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = MotionEventCompat.getActionMasked(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			consumed = false;
			isTap = true;
			imageView.getHitRect(hitRect);
			chickenView.getHitRect(chickenHitRect);
			// A press outside the active target returns false, so the rest of that gesture is not
			// delivered here.
			if (mode == MODE_PHOTO
					&& !hitRect.contains((int) event.getX(), (int) event.getY())) {
				return false;
			} else if (mode == MODE_CHICKEN
					&& !chickenHitRect.contains((int) event.getX(),
							(int) event.getY())) {
				return false;
			}

			// In photo mode a press plays the recording when a path is set and marks the gesture
			// consumed, so the move and up events do nothing.
			if (mode == MODE_PHOTO) {
				if (!TextUtils.isEmpty(recordFilePath)) {
					audioPlayer
							.play(recordFilePath, new OnPlayListener() {

								@Override
								public void onPlayStateListener(
										String original_voice_url, int state) {

								}

								@Override
								public void onProgressListener(
										String original_voice_url,
										int progress, int duration) {
								}

								@Override
								public void onPlayErrorListener(
										String original_voice_url, int error) {
								}
							});
				}
				consumed = true;
				return true;
			}
			// In drag mode any playing audio stops and the first drag frame is shown; downY
			// anchors the slop test, and lastY tracks movement between events.
			audioPlayer.stopCurrent();
			frameIndex = 0;
			dragBg.setBackgroundResource(DRAG_FRAMES[frameIndex]);

			downY = lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			if (!consumed) {
				// A release without movement beyond the slop shakes chickenView from currX+20 to
				// currX-20, 100 ms per pass, reversing 4 times (5 passes, about 500 ms), then
				// snaps it back to currX.
				if (isTap) {
					isTap = false;
					setViewVisibility(dragBg, View.GONE);
					contactFragment.setShadowVisible(false);
					showSendTip();
					final float currX = chickenView.getTranslationX();
					ObjectAnimator oa = ObjectAnimator.ofFloat(chickenView,
							"translationX", new float[] { 20 + currX,
									currX - 20 });
					oa.setDuration(100);
					oa.setRepeatCount(4);
					oa.setRepeatMode(ValueAnimator.REVERSE);
					oa.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							chickenView.setTranslationX(currX);
						}
					});
					oa.start();
				} else if (frameIndex >= frameThreshold) {
					playFinalAnimation();
				} else if (dragOffset != 0) {
					playReverseAnimation();
				} else {
					resetState();
				}
				// Only dragOffset is cleared for the next gesture; frameIndex stays for the
				// animation that was just started.
				dragOffset = 0;
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (!consumed) {
				float y = event.getY();
				// Movement within touchSlop of the press point is ignored; with a slop of 16 px, a
				// finger 10 px from downY still counts as a tap.
				if (Math.abs(y - downY) <= touchSlop) {
					return true;
				} else if (isTap) {
					isTap = false;
					setPreviewVisible(false);
					setViewVisibility(dragBg, View.VISIBLE);
					contactFragment.setShadowVisible(true);
					setViewVisibility(chickenView, View.GONE);
					updateTipVisibility();
				}
				// Upward movement gives a positive dy, because screen y grows downward.
				int dy = (int) (lastY - y);
				dragOffset += dy;
				if (dragOffset < 0) {
					dragOffset = 0;
				} else if (dragOffset >= maxDragHeight) {
					dragOffset = maxDragHeight;
				}
				// The frame index rounds dragOffset/step. With maxDragHeight 230, step is 10: an
				// offset of 104 gives 10.9, so index 10; an offset of 230 gives 23.5, clamped to
				// 22. The threshold index 22 is reached from an offset of 215.
				float step = (float) maxDragHeight / DRAG_FRAMES.length;
				int index = (int) ((float) dragOffset / step + 0.5f);
				if (index >= DRAG_FRAMES.length) {
					index = DRAG_FRAMES.length - 1;
				}
				// Decoding and setting the background happen only when the frame changes, and each
				// frame is decoded once per drag.
				if (frameIndex != index) {
					frameIndex = index;
					if (frameDrawables[frameIndex] == null) {
						Bitmap b = BitmapFactory.decodeResource(resources,
								DRAG_FRAMES[frameIndex]);
						frameDrawables[frameIndex] = new BitmapDrawable(
								resources, b);
					}
					dragBg.setBackgroundDrawable(frameDrawables[frameIndex]);
				}
				updateTipVisibility();
				lastY = y;
			}
			break;
		}
		}
		return true;
	}

	private void updateTipVisibility() {
		// tip2 shows while a release would send, and tip1 otherwise.
		if (frameIndex >= frameThreshold) {
			tip1.setVisibility(View.GONE);
			tip2.setVisibility(View.VISIBLE);
		} else {
			tip1.setVisibility(View.VISIBLE);
			tip2.setVisibility(View.GONE);
		}
	}

	private void resetState() {
		// Returns to the idle drag-mode layout: drag visuals and tips hidden, chickenView shown,
		// preview hidden.
		frameIndex = 0;
		clearBackground();
		setViewVisibility(tip1, View.GONE);
		setViewVisibility(tip2, View.GONE);
		setViewVisibility(dragBg, View.GONE);
		contactFragment.setShadowVisible(false);
		setViewVisibility(chickenView, View.VISIBLE);
		setPreviewVisible(false);
		showSendTip();
	}

	private void clearBackground() {
		// Detaches the background's callback so an animated drawable stops invalidating dragBg;
		// the background itself is left in place.
		Drawable drawable = dragBg.getBackground();
		if (drawable != null) {
			drawable.setCallback(null);
		}
	}

	private void setViewVisibility(View v, int visibility) {
		// A null view is ignored, and setVisibility is skipped when the value would not change.
		if (v != null && v.getVisibility() != visibility) {
			v.setVisibility(visibility);
		}
	}

	private FrameHandler handler;

	private void playFinalAnimation() {
		// The cached drag frames are dropped, and the final frames are decoded fresh; the message
		// starts at FINAL_FRAMES[0].
		clearBackground();
		for (int i = 0; i < frameDrawables.length; i++) {
			frameDrawables[i] = null;
		}
		Message m = Message.obtain(handler, 1, 0, 0);
		m.sendToTarget();
	}

	private void playReverseAnimation() {
		// Plays the cached frames below frameIndex in descending order, 30 ms each, and skips
		// frames never visited. resetState runs after (frameIndex+1)*30 ms; for frameIndex 10 that
		// is 330 ms, one frame longer than the 10 frames.
		clearBackground();
		if (frameIndex > 0) {
			AnimationDrawable ad = new AnimationDrawable();
			for (int i = frameIndex - 1; i >= 0; i--) {
				if (frameDrawables[i] != null) {
					ad.addFrame(frameDrawables[i], FRAME_DURATION_MS);
				}
			}
			dragBg.setBackgroundDrawable(ad);
			ad.start();
			final int delay = (frameIndex + 1) * FRAME_DURATION_MS;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					resetState();
				}
			}, delay);
		} else {
			resetState();
		}
	}

	/**
	 * Handles what==1 messages, each carrying the index of the final frame to draw in arg1.
	 */
	static class FrameHandler extends Handler {
		WeakReference<SendView> viewRef;

		FrameHandler(SendView sendView) {
			viewRef = new WeakReference<SendView>(sendView);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final SendView sendView = viewRef.get();
			if (sendView == null) {
				return;
			} else if (msg == null) {
				return;
			}
			// Each message draws one frame and queues the next with no delay, so the frames
			// advance once per pass of the message queue through all 12.
			if (msg.what == 1) {
				int index = msg.arg1;
				Bitmap b1 = BitmapFactory.decodeResource(sendView.resources,
						FINAL_FRAMES[index]);
				BitmapDrawable bd = new BitmapDrawable(sendView.resources, b1);
				sendView.dragBg.setBackgroundDrawable(bd);
				index++;
				// After the last final frame, the drag rewinds if no one is selected; otherwise
				// the send starts.
				if (index < FINAL_FRAMES.length) {
					Message m = Message.obtain(this, 1, index, 0);
					m.sendToTarget();
				} else if (sendView.contactFragment.getSelectedPeople() == null
						|| sendView.contactFragment.getSelectedPeople().size() == 0) {
					// 当前未选中联系人的情况下回弹
					sendView.playReverseAnimation();
				} else {
					// Storing the preference stops showSendTip from showing the tip again; the
					// selected people then go to SendingView, and the activity finishes when it
					// ends.
					sendView.clearBackground();
					PreferenceManager
							.getDefaultSharedPreferences(sendView.getContext())
							.edit().putBoolean(HAS_SHOW_SEND_TIP_KEY, true)
							.apply();
					sendView.dragBg.setVisibility(GONE);
					sendView.contactFragment.setShadowVisible(true);
					sendView.tip1.setVisibility(View.VISIBLE);
					sendView.tip2.setVisibility(View.GONE);
					sendView.secondText.setText("拨打中");
					sendView.sendingView.setPeople(sendView.contactFragment
							.getSelectedPeople());
					sendView.onSendListener.onSendStart();
					sendView.sendingView
							.setOnEndListener(new SendingView.OnEndListener() {

								@Override
								public void onEnd() {
									sendView.contactFragment.getActivity()
											.finish();
								}
							});
					sendView.sendingView.startAnimation();
				}
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Detaches the drag background and closes the tip popup, so neither is left running once
		// the view leaves its window.
		final Drawable d = dragBg.getBackground();
		if (d != null) {
			d.setCallback(null);
		}
		dismissTip();
		super.onDetachedFromWindow();
	}

	private Runnable hideTipRunnable = new Runnable() {

		@Override
		public void run() {
			dismissTip();
		}
	};

	private void showSendTip() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean hasShowSendTip = sp
				.getBoolean(HAS_SHOW_SEND_TIP_KEY, false);
		// The tip shows only in drag mode, after a dismiss animation has started, and until a
		// completed send sets the preference.
		if (animating && !hasShowSendTip && mode == MODE_CHICKEN) {
			View v = LayoutInflater.from(context).inflate(
					R.layout.send_tip_view, null);
			// Any pending hide and any open popup are cleared before a new 120x38 dp popup is
			// shown bottom-centred 156 dp up, then hidden after 800 ms.
			handler.removeCallbacks(hideTipRunnable);
			dismissTip();
			tipPopup = new PopupWindow(v, DisplayUtils.dpToPx(
					context, 120), DisplayUtils.dpToPx(context, 38));
			int dy = DisplayUtils.dpToPx(context, 156);
			tipPopup.setAnimationStyle(R.style.SendTipViewStyle);
			tipPopup.showAtLocation(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dy);
			handler.postDelayed(hideTipRunnable, 800);
		}
	}

	private void dismissTip() {
		if (tipPopup != null && tipPopup.isShowing()) {
			tipPopup.dismiss();
		}
	}
}
