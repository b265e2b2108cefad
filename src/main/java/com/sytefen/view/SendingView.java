/*
 * After a send starts, fans the selected people's avatars out from the top of the view to evenly
 * spaced angles around a centre point. It then pops in a central phone graphic while dashed lines
 * grow from the centre to each avatar. setPeople must be called with a non-empty list before
 * startAnimation, which runs an 800 ms rotation, then a 350 ms scale phase, and calls
 * OnEndListener 150 ms after that. onDraw reads the angles and radiusScale that the animation sets
 * to place the lines.
 */
package com.sytefen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.sytefen.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.ContactViewHolder2;
import unnamed.DisplayUtils;
import unnamed.LinkmanModel;

public class SendingView extends RelativeLayout {
	/**
	 * Target angles in degrees clockwise from the top, in the same order as avatarViews.
	 */
	private List<Float> angles;
	private List<SimpleCircleImageView> avatarViews;
	private int avatarSize;
	private int containerSize;
	/**
	 * Grows from 0 to 1 during the scale phase and scales the line length.
	 */
	private float radiusScale = 1f;
	private boolean drawLines;
	private Paint linePaint;
	private List<LinkmanModel> people;
	private OnEndListener onEndListener;
	private Context context;

	public SendingView(Context context) {
		super(context);
		init(context);
	}

	public SendingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SendingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		setWillNotDraw(false);
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(2);
		linePaint.setColor(Color.GRAY);
		// Dash pattern of 1 on, 2 off, 4 on and 8 off, starting at phase 1.
		linePaint.setPathEffect(new DashPathEffect(new float[] { 1, 2, 4, 8 },
				1));
	}

	public void setPeople(List<LinkmanModel> people) {
		// Null or empty lists are rejected; both lists are sized to the count and must exist
		// before startAnimation.
		if (people == null || people.size() == 0) {
			throw new IllegalArgumentException("can't provide empty list!");
		}
		this.people = people;
		angles = new ArrayList<Float>(people.size());
		avatarViews = new ArrayList<SimpleCircleImageView>(people.size());
	}

	public void setOnEndListener(OnEndListener onEndListener) {
		this.onEndListener = onEndListener;
	}

	public interface OnEndListener {
		void onEnd();
	}

	public void startAnimation() {
		setVisibility(View.VISIBLE);
		avatarSize = DisplayUtils.dpToPx(getContext(), 45);
		containerSize = DisplayUtils.dpToPx(getContext(), 250);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				avatarSize, avatarSize);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		int count = people.size();
		// The base angle is random in 90..269, and the step is 360/count in integer division; for
		// 3 people with base 100, i=2,1,0 get 340, 220 and 100. The reverse loop puts the last
		// person first in both lists.
		int degrees = new Random().nextInt(180) + 90;
		int step = 360 / count;
		for (int i = count - 1; i >= 0; i--) {
			final float myDegrees = step * i + degrees;
			Float f = Float.valueOf(myDegrees);
			angles.add(f);
			SimpleCircleImageView circleImageView = new SimpleCircleImageView(
					getContext());
			LinkmanModel model = people.get(i);
			ContactViewHolder2.loadAvatar(context, model,
					circleImageView);
			// The pivot sits at the avatar's horizontal centre, containerSize/2 below its top, so
			// each rotation swings the avatar around the centre of a containerSize square.
			circleImageView.setPivotX(avatarSize / 2f);
			circleImageView.setPivotY(containerSize / 2f);
			addView(circleImageView, lp);
			avatarViews.add(circleImageView);
		}
		ValueAnimator va = ValueAnimator.ofFloat(0, 1);
		va.setDuration(800);
		// Each avatar rotates from 0 to its own angle, so all of them start stacked at the top.
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float v = (Float) animation.getAnimatedValue();
				for (int i = avatarViews.size() - 1; i >= 0; i--) {
					avatarViews.get(i).setRotation(angles.get(i) * v);
				}
			}
		});
		va.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				final FrameLayout fl = new FrameLayout(getContext());
				int padding = DisplayUtils.dpToPx(getContext(), 10);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						avatarSize + padding, avatarSize + padding);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				fl.setBackgroundResource(R.drawable.send_phone_bg);
				addView(fl, lp);
				View v = new View(getContext());
				v.setBackgroundResource(R.drawable.sending_phone_anim_bg);
				AnimationDrawable ad = (AnimationDrawable) v.getBackground();
				ad.start();
				// The animated phone image is 4/5 of the avatar size inside its padded frame.
				int s = (int) (avatarSize * 4 / 5.0f);
				FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(s,
						s);
				flp.gravity = Gravity.CENTER;
				fl.addView(v, flp);
				ValueAnimator va = ValueAnimator.ofFloat(0, 1);
				va.setDuration(350);
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						Float f = (Float) animation.getAnimatedValue();
						fl.setScaleX(f);
						fl.setScaleY(f);
						// The first scale update turns on line drawing, and each update redraws
						// with the new radius.
						drawLines = true;
						radiusScale = f;
						invalidate();
					}
				});
				va.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						new Handler()
								.postDelayed(new Runnable() {

									@Override
									public void run() {
										// The listener is called 150 ms after the pop-in ends; a
										// null listener is skipped.
										if (onEndListener != null) {
											onEndListener.onEnd();
										}
									}
								}, 150);
					}
				});
				va.start();
			}

		});
		va.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (drawLines) {
			// The centre is containerSize/2, and r is the pivot-to-avatar-centre distance, cx -
			// avatarSize/2; with 250 and 45, r is 102.5 at full scale.
			float cx = containerSize / 2.0f, cy = cx;
			float r = (cx - avatarSize / 2.0f) * radiusScale;
			for (Float f : angles) {
				// Angles can exceed 360 (up to 269 plus step*(count-1)) and are reduced, so 460
				// becomes 100.
				if (f > 360) {
					f = f - (int) (f / 360) * 360;
				}
				float tx, ty;
				// Each branch places the point at angle f clockwise from the top, matching view
				// rotation: 0 is up, 90 right, 180 down, 270 left. For f=30 and r=102.5, the end
				// is (cx+51.25, cy-88.8).
				if (f < 90) {
					double ang = Math.toRadians(Float.valueOf(90 - f));
					tx = (float) (cx + r * Math.cos(ang));
					ty = (float) (cy - r * Math.sin(ang));
				} else if (f < 180) {
					double ang = Math.toRadians(Float.valueOf(f - 90));
					tx = (float) (cx + r * Math.cos(ang));
					ty = (float) (cy + r * Math.sin(ang));
				} else if (f < 270) {
					double ang = Math.toRadians(Float.valueOf(f - 180));
					tx = (float) (cx - r * Math.sin(ang));
					ty = (float) (cy + r * Math.cos(ang));
				} else {
					double ang = Math.toRadians(Float.valueOf(f - 270));
					tx = (float) (cx - r * Math.cos(ang));
					ty = (float) (cy - r * Math.sin(ang));
				}
				canvas.drawLine(cx, cy, tx, ty, linePaint);
			}
		}
	}
}
