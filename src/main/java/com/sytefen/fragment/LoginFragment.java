package com.sytefen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.auth.AuthInfo;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.User;
import com.sytefen.LoginActivity;
import com.sytefen.R;
import com.sytefen.VideoActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsHelper;
import unnamed.AppPreferences;
import unnamed.AudioPathResolver;
import unnamed.Constants3;
import unnamed.LoginClient;
import unnamed.MainThreadHandler;
import unnamed.ThreadPools;
import unnamed.UserCache;
import android.support.annotation.Nullable;

/**
 * 登录: 手机号 → 短信验证码 → token 登录.
 */
public class LoginFragment extends Fragment {
	private static final String TAG = LoginFragment.class.getSimpleName();
	private static final long LAUNCH_DELAY = 1500;
	private static final String PHONE_PATTERN = "1\\d{10}";
	private View launchLay, phoneLay, codeLay, loginBtn, loadingLayout;
	private EditText phoneEdit, codeEdit;
	private TextView[] codeViews = new TextView[4];
	private LoginListener loginListener;
	private String mobile;

	private Runnable launchRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isAdded()) {
				return;
			}
			if (IMEngine.getIMService(AuthService.class).isLogin()
					&& !TextUtils.isEmpty(AppPreferences.getInstance(getActivity()).getUserNickname())) {
				((LoginActivity) getActivity()).goToHalo();
			} else if (AppPreferences.getInstance(getActivity()).shouldShowSlide()) {
				getActivity().startActivityForResult(new Intent(getActivity(), VideoActivity.class), LoginActivity.REQUEST_CODE_BACK_ACTION);
			} else {
				showPhoneInput(true);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_lay, container, false);
		launchLay = view.findViewById(R.id.launch_lay);
		phoneLay = view.findViewById(R.id.input_phone_number_lay);
		codeLay = view.findViewById(R.id.verify_code_lay);
		loginBtn = view.findViewById(R.id.login_btn);
		loadingLayout = view.findViewById(R.id.login_lay_loadingLayout);
		phoneEdit = (EditText) view.findViewById(R.id.phone_number_edit);
		codeEdit = (EditText) view.findViewById(R.id.verify_code_edit);
		codeViews[0] = (TextView) view.findViewById(R.id.tv_verify_code1);
		codeViews[1] = (TextView) view.findViewById(R.id.tv_verify_code2);
		codeViews[2] = (TextView) view.findViewById(R.id.tv_verify_code3);
		codeViews[3] = (TextView) view.findViewById(R.id.tv_verify_code4);

		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (phoneLay.getVisibility() == View.VISIBLE) {
					requestCode();
				} else {
					login(codeEdit.getText().toString());
				}
			}
		});
		view.findViewById(R.id.back_phone_number_view).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsHelper.logEvent(getActivity(), Constants3.CANCEL_VERICODE);
				showPhoneInput(true);
			}
		});
		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				for (int i = 0; i < codeViews.length; i++) {
					codeViews[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
				}
				if (s.length() == codeViews.length) {
					login(s.toString());
				}
			}
		});
		postDelayedLaunch(LAUNCH_DELAY);
		return view;
	}

	public void setLoginListener(LoginListener loginListener) {
		this.loginListener = loginListener;
	}

	public void postDelayedLaunch(long delay) {
		MainThreadHandler.removeCallback(launchRunnable);
		MainThreadHandler.postDelayed(launchRunnable, delay);
	}

	public void showPhoneInput(boolean show) {
		launchLay.setVisibility(View.GONE);
		phoneLay.setVisibility(show ? View.VISIBLE : View.GONE);
		codeLay.setVisibility(show ? View.GONE : View.VISIBLE);
		loginBtn.setVisibility(View.VISIBLE);
		(show ? phoneEdit : codeEdit).requestFocus();
	}

	/** @return true 时 activity 可以关闭 */
	public boolean handleBackPressed() {
		if (codeLay != null && codeLay.getVisibility() == View.VISIBLE) {
			showPhoneInput(true);
			return false;
		}
		return true;
	}

	private void requestCode() {
		final String phone = phoneEdit.getText().toString().trim();
		if (!phone.matches(PHONE_PATTERN)) {
			Toast.makeText(getActivity(), R.string.hint_phone, Toast.LENGTH_SHORT).show();
			return;
		}
		AnalyticsHelper.logEvent(getActivity(), Constants3.INPUT_PHONE_NUMBER);
		mobile = phone;
		codeEdit.setText("");
		showPhoneInput(false);
		ThreadPools.getParallelExecutor().execute(new Runnable() {
			@Override
			public void run() {
				LoginClient.getInstance().sendSmsCode(phone);
			}
		});
	}

	private void login(final String code) {
		if (code.length() < codeViews.length || loadingLayout.getVisibility() == View.VISIBLE) {
			return;
		}
		AnalyticsHelper.logEvent(getActivity(), Constants3.INPUT_VERICODE);
		loadingLayout.setVisibility(View.VISIBLE);
		ThreadPools.getParallelExecutor().execute(new Runnable() {
			@Override
			public void run() {
				LoginClient client = LoginClient.getInstance();
				JSONObject data = client.tokenLogin(mobile, code);
				if (data == null) {
					onLoginFailed();
					return;
				}
				client.login2(data, new Callback<AuthInfo>() {
					@Override
					public void onSuccess(final AuthInfo authInfo) {
						MainThreadHandler.post(new Runnable() {
							@Override
							public void run() {
								onLoginSucceed(authInfo);
							}
						});
					}

					@Override
					public void onException(String errCode, String reason) {
						onLoginFailed();
					}

					@Override
					public void onProgress(AuthInfo authInfo, int progress) {
					}
				});
			}
		});
	}

	private void onLoginFailed() {
		MainThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isAdded()) {
					loadingLayout.setVisibility(View.GONE);
					codeEdit.setText("");
					Toast.makeText(getActivity(), R.string.hint_verify_code, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void onLoginSucceed(AuthInfo authInfo) {
		if (!isAdded()) {
			return;
		}
		final AppPreferences preferences = AppPreferences.getInstance(getActivity());
		preferences.setCurrentPhonenumber(mobile);
		preferences.setUserId(authInfo.getOpenId());
		List<Long> ids = new ArrayList<Long>(1);
		ids.add(authInfo.getOpenId());
		UserCache.getInstance(getActivity()).loadUsersByIds(ids, new UserCache.UserLoadCallback() {
			@Override
			public void onUsersLoaded(List<User> users) {
				loadingLayout.setVisibility(View.GONE);
				User user = users == null || users.isEmpty() ? null : users.get(0);
				if (user != null && !TextUtils.isEmpty(user.nickname())) {
					preferences.setUserNickname(user.nickname());
					if (!TextUtils.isEmpty(user.avatar())) {
						preferences.setUserAvatarMediaId(AudioPathResolver.resolve(user.avatar()));
					}
					if (isAdded()) {
						((LoginActivity) getActivity()).goToHalo();
					}
				} else if (loginListener != null && isAdded()) {
					loginListener.onNicknameRequired();
				}
			}

			@Override
			public void onError(String code, String reason) {
				loadingLayout.setVisibility(View.GONE);
				if (loginListener != null && isAdded()) {
					loginListener.onNicknameRequired();
				}
			}
		}, false);
	}

	@Override
	public void onDestroyView() {
		MainThreadHandler.removeCallback(launchRunnable);
		super.onDestroyView();
	}

	public interface LoginListener {
		void onNicknameRequired();
	}
}
