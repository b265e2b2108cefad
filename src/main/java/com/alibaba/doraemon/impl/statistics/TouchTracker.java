/*
 * Makes sure a view's click listener is wrapped so each click is reported to the tracker with the
 * view's label alongside the caller's listeners. A TouchTracker sits in the view's TouchDelegate
 * slot, keeps any earlier delegate and forwards every event to it; on a press whose view does not
 * yet hold a wrapper it swaps in an OnClickListenerWrap that runs the performance listener,
 * reports the label stored under PERF_VIEW_TAG, then runs the original listener.
 */
package com.alibaba.doraemon.impl.statistics;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import com.alibaba.doraemon.impl.statistics.ut.DoraemonUT;

public class TouchTracker extends TouchDelegate {
	public static final int PERF_VIEW_TAG = 538022165;
	private final TouchDelegate mDelegate;
	private final View mDelegateView;
	private View.OnClickListener mOnClickListener;

	public TouchTracker(View delegateView, TouchDelegate delegate, View.OnClickListener onClickListener) {
		// An empty Rect is enough because onTouchEvent is overridden and never uses the parent's
		// bounds.
		super(new Rect(), delegateView);
		this.mDelegate = delegate;
		this.mDelegateView = delegateView;
		mOnClickListener = onClickListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 替换OnClickListener
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Wrapping on ACTION_DOWN puts the wrapper in place before the click fires; if other
			// code later sets a plain listener, the next press wraps it again.
			View.OnClickListener onClickListener = EasyTraceClickUtil.getInstance().getOnClickListener(mDelegateView);
			if (!(onClickListener instanceof OnClickListenerWrap)) {
				OnClickListenerWrap etcListener = new OnClickListenerWrap();
				etcListener.setmUserListener(onClickListener);
				etcListener.setPerfListener(mOnClickListener);
				mDelegateView.setOnClickListener(etcListener);
			}
		}

		if (mDelegate != null) {
			return mDelegate.onTouchEvent(event);
		} else {
			// With no earlier delegate the event is left unconsumed, so the view's normal touch
			// and click handling still runs.
			return false;
		}
	}

	/**
	 * 兼容外界Listener和性能Listener,规避不相互覆盖问题
	 */
	class OnClickListenerWrap implements View.OnClickListener {
		/**
		 *监听器，用于监听点击事件
		 */
		private View.OnClickListener mPerfListener;
		/**
		 *用户自定义Listener
		 */
		private View.OnClickListener mUserListener;

		public OnClickListenerWrap() {

		}

		public void setPerfListener(View.OnClickListener clickListener) {
			this.mPerfListener = clickListener;
		}

		public void setmUserListener(View.OnClickListener clickListener) {
			this.mUserListener = clickListener;
		}

		@Override
		public void onClick(View v) {
			if (mPerfListener != null) {
				mPerfListener.onClick(v);
			}
			String label = (String) mDelegateView.getTag(PERF_VIEW_TAG);
			DoraemonUT.ctrlClicked(label);
			if (mUserListener != null) {
				mUserListener.onClick(v);
			}
		}
	}
}
