/*
 * Entry screen that either sends an already logged-in user straight to HaloActivity or shows the
 * login flow, switching to a profile-completion fragment when the account has no nickname. An
 * optional cid from the launch URI is carried through to HaloActivity. The profile fragment picks
 * its avatar through a camera or album request, which comes back through onActivityResult. A local
 * "open_camera" broadcast triggers the camera request. Results carrying the back-action request
 * code either return to phone input or close the screen.
 */
package com.sytefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.wukong.auth.AuthService;
import com.sytefen.fragment.CompileProfileFragment;
import com.sytefen.fragment.LoginFragment;
import com.sytefen.view.AvatarClipLayout;
import com.sytefen.util.ImageUtils;

import java.io.File;

import unnamed.AppPreferences;
import unnamed.BitmapUtils;
import unnamed.Constants3;
import unnamed.DisplayUtils;

public class LoginActivity extends BaseActivity {
	public static final int REQUEST_CODE_CAMERA = 32;
	public static final int REQUEST_CODE_ALBUM = 33;
	public static final int REQUEST_CODE_BACK_ACTION = 88;
	/**
	 * Value written as the "from" extra when a cid is forwarded, marking a launch that came
	 * through a URI.
	 */
	public static final String FROM_H5 = "from_h5";
	public static final String EXTRA_CID = "cid";
	private static final String TAG = LoginActivity.class.getSimpleName();
	private FragmentManager fragmentManager;
	private LoginFragment loginFragment;
	private CompileProfileFragment compileProfileFragment;
	private String cid;
	private BroadcastReceiver openCameraReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("open_camera"))
				AvatarClipLayout.startCapture(LoginActivity.this, REQUEST_CODE_CAMERA);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent launchIntent = getIntent();
		final FragmentTransaction transaction;
		IntentFilter filter;
		if (launchIntent != null) {
			String action = launchIntent.getAction();
			int flags = launchIntent.getFlags();
			// launched from the launcher while the task was only brought to the front
			if (("android.intent.action.MAIN".equals(action)) && ((0x400000 & flags) != 0)) {
				finish();
				return;
			}
			if (launchIntent.getData() != null)
				cid = launchIntent.getData().getQueryParameter("cid");
		}
		setContentView(R.layout.activity_login);
		fragmentManager = getSupportFragmentManager();
		loginFragment = (LoginFragment) fragmentManager.findFragmentById(R.id.login_fragment);
		compileProfileFragment = new CompileProfileFragment();
		// A single transaction is created here and shared: it is committed either below for a
		// logged-in user without a nickname, or later when the login fragment reports that a
		// nickname is needed.
		transaction = fragmentManager.beginTransaction();
		transaction.setTransition(4097);
		loginFragment.setLoginListener(new LoginFragment.LoginListener() {
			@Override
			public void onNicknameRequired() {
				transaction.replace(R.id.login_fragment, LoginActivity.this.compileProfileFragment);
				transaction.detach(LoginActivity.this.loginFragment);
				transaction.commit();
			}
		});
		// Three outcomes: logged in with a nickname goes straight to HaloActivity; logged in
		// without one swaps in the profile fragment; not logged in keeps the login fragment.
		if (AuthService.getInstance().isLogin()) {
			if (!TextUtils.isEmpty(AppPreferences.getInstance(this).getUserNickname())) {
				goToHalo();
			} else {
				transaction.replace(R.id.login_fragment, this.compileProfileFragment);
				transaction.detach(this.loginFragment);
				transaction.commit();
			}
		}
		filter = new IntentFilter();
		filter.addAction("open_camera");
		LocalBroadcastManager.getInstance(this).registerReceiver(this.openCameraReceiver, filter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// A repeated launch does not rebuild the screen; it asks the login fragment to relaunch
		// immediately.
		loginFragment.postDelayedLaunch(0);
	}

	public void goToHalo() {
		Intent haloIntent = new Intent();
		haloIntent.setClass(this, HaloActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP
		haloIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The h5 origin marker is added only together with a cid, so HaloActivity sees both or
		// neither.
		if (!TextUtils.isEmpty(this.cid)) {
			haloIntent.putExtra("cid", this.cid);
			haloIntent.putExtra("from", "from_h5");
		}
		startActivity(haloIntent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Avatar results (RESULT_OK is -1) are handled only while the profile fragment is showing,
		// since that fragment receives the picture.
		if ((-1 == resultCode) && (this.compileProfileFragment.isVisible()))
			if (REQUEST_CODE_CAMERA == requestCode) {
				DisplayUtils.dismissProgress(this);
				// A null result intent means the camera wrote the photo to AVATAR_PATH, so it is
				// loaded from there and rotated when readRotation reports a non-zero angle.
				if (data == null) {
					File photoFile = new File(Constants3.AVATAR_PATH);
					if (photoFile != null) {
						Bitmap photo = ImageUtils.loadBitmap(photoFile.getAbsolutePath());
						if (photo != null) {
							int rotation = BitmapUtils.readRotation(Constants3.AVATAR_PATH);
							if (rotation != 0)
								photo = BitmapUtils.rotateBitmap(photo, (float) rotation);
							this.compileProfileFragment.setAvatarBitmap(photo);
						}
					}
				} else {
					compileProfileFragment.setAvatarFromIntent(data);
				}
			} else if (REQUEST_CODE_ALBUM == requestCode) {
				DisplayUtils.dismissProgress(this);
				// From API 19 the picked URI is resolved to a path and loaded whole. Older
				// versions decode a copy sampled to the screen size.
				if (Build.VERSION.SDK_INT >= 19) {
					String path = DisplayUtils.getRealPathFromUri(this, data.getData());
					if (!TextUtils.isEmpty(path)) {
						Bitmap picture = ImageUtils.loadBitmap(path);
						this.compileProfileFragment.setAvatarBitmap(picture);
					}
				} else {
					Uri uri = data.getData();
					if (uri != null) {
						Pair<Integer, Integer> screenSize = DisplayUtils.getScreenSize(this);
						Bitmap picture = BitmapUtils.decodeSampledBitmap(DisplayUtils.getRealPathFromUri(this, uri), screenSize.first.intValue(), screenSize.second.intValue());
						this.compileProfileFragment.setAvatarBitmap(picture);
					}
				}
			}
		// Checked independently of the avatar branch. Back-action code 0 (also the default) hides
		// the slide and shows phone input, and any other code closes the screen.
		if ((resultCode == RESULT_OK) && (requestCode == REQUEST_CODE_BACK_ACTION) && ("back_action".equals(data.getAction()))) {
			if (data.getIntExtra("back_action_code", 0) == 0) {
				if (loginFragment != null) {
					AppPreferences.getInstance(this).hideSlide();
					loginFragment.showPhoneInput(true);
				}
			} else {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The login fragment decides first; default back handling runs only when it returns true.
		if (loginFragment.handleBackPressed())
			super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (openCameraReceiver != null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(openCameraReceiver);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
