/*
 * Runs a feedback screen where the user types a message, sees a live character count and sends it
 * to a remote service. The text watcher and the send button both read the same EditText; sending
 * shows a spinning loading overlay that the async callbacks hide. Two more buttons copy fixed
 * contact strings to the clipboard. The keyboard is toggled when the view is built and hidden
 * again in onDestroyView through the cached InputMethodManager.
 */
package com.sytefen.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovel.halo.client.IDLHaloBizService;
import com.selrovel.idl.client.ServiceFactory;
import com.sytefen.R;

import unnamed.DeviceInfo;
import unnamed.UserFeedbackModel;
import unnamed.MainThreadCallback;

public class FeedbackFragment extends Fragment {
	private EditText feedbackEdit;
	/**
	 * Captured in onCreateView and used in onDestroyView to hide the keyboard.
	 */
	private InputMethodManager inputMethodManager;
	private View loadingLayout, loadingImg;
	/**
	 * Built on the first showLoading call and reused on later calls.
	 */
	private ObjectAnimator rotationAnimator;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		View view = inflater.inflate(R.layout.feedback_lay, container, false);
		feedbackEdit = (EditText) view.findViewById(R.id.feedback_edit);
		final TextView textCountTv = (TextView) view.findViewById(R.id.text_count_tv);
		final TextView sendTv = (TextView) view.findViewById(R.id.send_tv);

		feedbackEdit.requestFocus();//使EditText触发一次获取焦点事件  
		feedbackEdit.setFocusable(true);//设置输入框可聚集  
		feedbackEdit.setText("");
		feedbackEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputed after every edit and used for the send colour, the counter and the
				// length warning; for example, typing "ab" gives 2, the normal colour and the
				// label "2/200".
				int count = feedbackEdit.getText().length();
				if (count > 0) {
					sendTv.setTextColor(getResources().getColor(R.color.feedback_send_normal));
				} else {
					sendTv.setTextColor(getResources().getColor(R.color.feedback_send_disenable));
				}

				textCountTv.setText(String.format("%d/200", count));

				// Only warns and does not cut the text, so the toast repeats on each change while
				// the length is 200 or more.
				if (feedbackEdit.length() >= 200) {
					Toast.makeText(getActivity(), "字数不能超过200字", Toast.LENGTH_LONG).show();
				}
			}
		});

		view.findViewById(R.id.back_img).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		sendTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty here, matching the trimmed content that
				// sendFeedback sends.
				if (feedbackEdit.getText().toString().trim().length() == 0) {
					Toast.makeText(getActivity(), "不能为空哦", Toast.LENGTH_LONG).show();
				} else {
					showLoading();
					sendFeedback();
				}
			}
		});

		// Toggles the soft keyboard's visibility when the screen opens, alongside the earlier
		// focus request.
		InputMethodManager imm = (InputMethodManager) feedbackEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		loadingLayout = view.findViewById(R.id.login_lay_loadingLayout);
		loadingImg = view.findViewById(R.id.login_lay_loadingImg);

		view.findViewById(R.id.zhuoji_qq_tv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//noinspection deprecation
				ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

				// Copies a fixed string through the deprecated text ClipboardManager, then
				// confirms with a short toast.
				clipboardManager.setText("10000001");
				Toast.makeText(getActivity(), R.string.copy_success, Toast.LENGTH_SHORT).show();
			}
		});

		view.findViewById(R.id.zhuoji_weibo_tv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//noinspection deprecation
				ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

				clipboardManager.setText("示例账号");
				Toast.makeText(getActivity(), R.string.copy_success, Toast.LENGTH_SHORT).show();
			}
		});

		return view;
	}

	/**
	 * Builds the model from device info and the trimmed text, then sends it asynchronously; the
	 * loading overlay stays up until one of the callbacks hides it.
	 */
	private void sendFeedback() {
		UserFeedbackModel feedBackModel = new UserFeedbackModel();
		feedBackModel.deviceInfo = DeviceInfo.buildDeviceInfo(getActivity());
		feedBackModel.content = feedbackEdit.getText().toString().trim();
		ServiceFactory.get(IDLHaloBizService.class).addUserFeedback(feedBackModel,
				new MainThreadCallback<Void>() {
					@Override
					public void onResult(Void aVoid) {
						// The reply can arrive after the user has left, so UI work runs only while
						// the activity exists and is not finishing.
						if (getActivity() != null && !getActivity().isFinishing()) {
							Toast.makeText(getActivity(), getString(R.string.send_success), Toast.LENGTH_LONG).show();
							feedbackEdit.setText("");
							hideLoading();
							// Clears the field and hides loading first, then leaves the screen as
							// the back button would.
							getActivity().onBackPressed();
						}

					}

					@Override
					public void onFailure(String s, String s2, Throwable throwable) {
						if (getActivity() != null && !getActivity().isFinishing()) {
							// Shows the second string argument of the failure as the toast message
							// and keeps the typed text so the user can retry.
							Toast.makeText(getActivity(), s2, Toast.LENGTH_LONG).show();
							hideLoading();
						}
					}
				});
	}

	@Override
	public void onDestroyView() {
		// Hides the keyboard before the view goes away so it does not stay open on the next
		// screen.
		if (feedbackEdit != null) {
			inputMethodManager.hideSoftInputFromWindow(feedbackEdit.getWindowToken(), 0); // 隐藏键盘
		}
		super.onDestroyView();
	}

	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		if (rotationAnimator == null) {
			// One turn to 360 degrees every 500 ms, restarting forever; the linear interpolator
			// keeps the speed constant.
			rotationAnimator = ObjectAnimator.ofFloat(loadingImg, "rotation", 360);
			rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
			rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			rotationAnimator.setInterpolator(new LinearInterpolator());
			rotationAnimator.setDuration(500);
		}
		rotationAnimator.start();
	}

	private void hideLoading() {
		// Any exception from the views is only printed, so a failed hide never breaks the callback
		// that called it.
		try {
			loadingImg.clearAnimation();
			loadingLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
