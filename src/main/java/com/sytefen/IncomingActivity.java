/*
 * Shows a full-screen incoming-message alert over the lock screen: it reads the sender and pushed
 * message from the launch intent, draws the avatar and a background image, rings a looping bell
 * and can play the message's audio. onCreate and onNewIntent both run the same sequence: read
 * extras, render, then start the bell. The bell, the audio player, a timed wake lock and a
 * screen-off receiver are shared state. They are torn down by the click handlers, the ring
 * timeout, the screen-off broadcast and onDestroy. Tapping the check button forwards the pushed
 * message to HaloActivity and closes this screen.
 */
package com.sytefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.doraemon.audio.OnPlayListener;
import com.alibaba.doraemon.image.ImageMagician;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;
import com.selrovel.protocol.media.MediaIdEncodingException;
import com.umeng.analytics.MobclickAgent;
import com.sytefen.util.SingleAudioMagician;
import com.sytefen.view.CircleImageView;

import java.io.IOException;

import unnamed.AnalyticsHelper;
import unnamed.AvatarColors;
import unnamed.BlurTransformer;
import unnamed.ByteDownloader;
import pl.droidsonroids.gif.GifDrawable;
import unnamed.Logger;
import unnamed.MediaUris;
import unnamed.NickHelper;

public class IncomingActivity extends FragmentActivity {
	public static final String TAG = "IncomingActivity";
	/**
	 * How long the bell may ring, counted from the moment the player reports it is prepared;
	 * stopBellRunnable then silences it.
	 */
	private static final long RING_TIMEOUT_MS = 30 * 1000;

	private String userName;
	private String phoneNumber;
	private String userAvatarUrl;
	private ImageMagician imageMagician;
	private MediaPlayer bellPlayer;
	private Message pushedMessage;
	private CircleImageView coverImage;
	private ImageView backgroundImage;
	private TextView creatorInfoText;
	private View playButton;
	private String audioUrl;
	private SingleAudioMagician audioMagician;
	private boolean isPlaying;
	/**
	 * Allows only one background download per intent; onNewIntent resets it so a new message can
	 * replace the image.
	 */
	private boolean backgroundLoaded;
	private Handler handler;
	private PowerManager.WakeLock wakeLock;

	private Runnable stopBellRunnable = new Runnable() {
		@Override
		public void run() {
			stopBell();
		}
	};

	/**
	 * Registered in onCreate and unregistered in onDestroy; turning the screen off silences both
	 * the bell and any message audio without closing the screen.
	 */
	private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			stopBell();
			stopAudio();
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// Tapping the avatar only silences the bell; the alert stays open.
			case R.id.cover_img:
				stopBell();
				break;
			// Acts as a toggle: isPlaying decides whether this tap stops or starts the message
			// audio.
			case R.id.incoming_play:
				if (isPlaying) {
					stopAudio();
					return;
				}
				playAudio();
				return;
			case R.id.look_over_btn:
				stopBell();
				AnalyticsHelper.logEvent(IncomingActivity.this, "incoming_check");
				Intent haloIntent = new Intent(IncomingActivity.this, HaloActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP
				haloIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				haloIntent.putExtra("from", "IncomingActivity");
				// The message object is passed on so the next screen can open the same
				// conversation content.
				haloIntent.putExtra("pushed_message", pushedMessage);
				IncomingActivity.this.startActivity(haloIntent);
				IncomingActivity.this.finish();
				return;
			case R.id.cancel_incoming_tv:
				AnalyticsHelper.logEvent(IncomingActivity.this, "incoming_cancel");
				stopBell();
				IncomingActivity.this.finish();
				return;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// show over the lock screen and turn the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.incoming_lay);
		// Bound to the main looper so the ring-timeout runnable runs on the UI thread and can be
		// removed in stopBell.
		handler = new Handler(Looper.getMainLooper());
		imageMagician = HaloApplication.getInstance().getImageMagician();
		audioMagician = HaloApplication.getInstance().getAudioMagician();
		findViews();
		setListeners();
		// Extras must be read before showMessage, which renders from the fields filled here.
		handleIntent();
		showMessage();
		startBell();
		registerReceiver(screenOffReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
	}

	private void findViews() {
		coverImage = ((CircleImageView) findViewById(R.id.cover_img));
		backgroundImage = ((ImageView) findViewById(R.id.incoming_lay_img));
		creatorInfoText = ((TextView) findViewById(R.id.creator_info_tv));
		playButton = findViewById(R.id.incoming_play);
	}

	private void setListeners() {
		coverImage.setOnClickListener(clickListener);
		playButton.setOnClickListener(clickListener);
		findViewById(R.id.look_over_btn).setOnClickListener(clickListener);
		findViewById(R.id.cancel_incoming_tv).setOnClickListener(clickListener);
	}

	/**
	 * Each call creates a new looping player. Starting it and scheduling the 30 s timeout both
	 * happen in the prepared callback, so the timeout is counted from playback.
	 */
	private void startBell() {
		bellPlayer = MediaPlayer.create(this, R.raw.incoming_bell);
		bellPlayer.setLooping(true);
		bellPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				IncomingActivity.this.bellPlayer.start();
				IncomingActivity.this.handler.postDelayed(IncomingActivity.this.stopBellRunnable, RING_TIMEOUT_MS);
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent replaces the stored one so that handleIntent, which reads getIntent(),
		// sees the new extras.
		setIntent(intent);
		handleIntent();
		backgroundLoaded = false;
		showMessage();
		// The old bell is released before startBell creates a fresh player, so two bells never
		// ring at once.
		stopBell();
		stopAudio();
		startBell();
	}

	public void handleIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			userName = intent.getStringExtra("key_user_name");
			phoneNumber = intent.getStringExtra("key_phone_number");
			userAvatarUrl = intent.getStringExtra("key_user_avatar");
			pushedMessage = ((Message) intent.getSerializableExtra("pushed_message"));
			// A lock left over from an earlier intent is released before a new one is taken.
			if ((wakeLock != null) && (wakeLock.isHeld())) {
				wakeLock.release();
			}
			// SCREEN_BRIGHT_WAKE_LOCK
			wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
			// The lock times out on its own after 30 s, matching the ring timeout, so the screen
			// is not kept bright indefinitely.
			wakeLock.acquire(30000L);
		}
	}

	private void stopBell() {
		// Called from many paths (timeout, clicks, screen off, back, destroy). Exceptions from
		// pause or release are printed and swallowed so that repeated calls do not crash.
		try {
			handler.removeCallbacks(stopBellRunnable);
			if (bellPlayer != null) {
				bellPlayer.pause();
				bellPlayer.release();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		stopBell();
		super.onBackPressed();
	}

	private void showMessage() {
		// Nothing is rendered without a sender name, so the avatar, background and audio URL all
		// keep their previous values.
		if (!TextUtils.isEmpty(userName)) {
			creatorInfoText.setText(userName);
			Logger.logDebug(TAG, "mUserAvatarUrl:" + userAvatarUrl);
			// Without an avatar URL, a drawn placeholder is used: the nick's first character on a
			// colour chosen from that character.
			if (TextUtils.isEmpty(userAvatarUrl)) {
				String nick = "";
				if (!TextUtils.isEmpty(userName))
					nick = NickHelper.firstCharOf(userName);
				coverImage.setImageBitmap(null);
				coverImage.setDrawColor(Color.parseColor(AvatarColors.colorForNick(nick)));
				coverImage.setDrawText(nick);
			} else {
				imageMagician.setImageDrawable(coverImage, userAvatarUrl, null);
			}
			// A multi-part message may hold several images and audio parts. Each image is handed
			// to loadBackground, which keeps only the first, and each audio part overwrites
			// audioUrl, so the last one wins.
			if (pushedMessage.messageContent().type() == MessageContent.MessageContentType.MULTIPLE) {
				MessageContent.MultiMessageContent multiContent = (MessageContent.MultiMessageContent) pushedMessage.messageContent();
				for (MessageContent content : multiContent.contents()) {
					if (content.type() == MessageContent.MessageContentType.IMAGE) {
						loadBackground(((MessageContent.ImageContent) content).url());
						continue;
					}
					if (content.type() != MessageContent.MessageContentType.AUDIO)
						continue;
					audioUrl = ((MessageContent.AudioContent) content).url();
				}
			} else if (pushedMessage.messageContent().type() == MessageContent.MessageContentType.AUDIO) {
				audioUrl = ((MessageContent.AudioContent) pushedMessage.messageContent()).url();
			}
		}
	}

	private void playAudio() {
		// The button switches to the stop icon at once, and the bell is silenced so it does not
		// play over the message audio.
		playButton.setBackgroundResource(R.drawable.incoming_stop);
		stopBell();
		isPlaying = true;
		audioMagician.play(audioUrl, new OnPlayListener() {
			@Override
			public void onPlayErrorListener(String url, int code) {
			}

			@Override
			public void onPlayStateListener(String url, int state) {
				// Only these two player states restore the play icon and clear isPlaying; other
				// states leave the button showing stop.
				if ((state == 6) || (state == 2)) {
					playButton.setBackgroundResource(R.drawable.incoming_play);
					isPlaying = false;
				}
			}

			@Override
			public void onProgressListener(String url, int progress, int duration) {
			}
		});
	}

	private void stopAudio() {
		playButton.setBackgroundResource(R.drawable.incoming_play);
		audioMagician.stopCurrent();
		isPlaying = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		stopBell();
		stopAudio();
		// Released only if still held, because the 30 s timeout may already have released it.
		if ((wakeLock != null) && (wakeLock.isHeld()))
			wakeLock.release();
		unregisterReceiver(screenOffReceiver);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void loadBackground(String imageUrl) {
		if (!TextUtils.isEmpty(imageUrl)) {
			// Media ids are turned into a URL. If the conversion fails, the original string is
			// kept and used as is.
			if (MediaUris.isMediaId(imageUrl)) {
				try {
					imageUrl = MediaUris.toUrl(imageUrl);
				} catch (MediaIdEncodingException encodingException) {
					encodingException.printStackTrace();
				}
			}
			// The type is taken from the text after the last dot, case-insensitively: "x/a.GIF"
			// gives "GIF" and matches. A string with no dot yields lastIndexOf -1, so the whole
			// string is compared.
			if ((imageUrl.substring(1 + imageUrl.lastIndexOf(".")).equalsIgnoreCase("gif")) && (!backgroundLoaded)) {
				this.backgroundLoaded = true;
				ByteDownloader.fetchBytes(imageUrl, new ByteDownloader.DownloadCallback() {
					@Override
					public void onFailure() {
					}

					@Override
					public void onSuccess(byte[] data) {
						if (data != null)
							try {
								GifDrawable gif = new GifDrawable(data);
								// The download may finish after the user has closed the alert, so
								// the drawable is only set while the activity is not finishing.
								if (!IncomingActivity.this.isFinishing())
									IncomingActivity.this.backgroundImage.setImageDrawable(gif);
								return;
							} catch (IOException ioException) {
								ioException.printStackTrace();
							}
					}
				});
			} else if (!backgroundLoaded) {
				this.backgroundLoaded = true;
				ByteDownloader.fetchBytes(imageUrl, new ByteDownloader.DownloadCallback() {
					@Override
					public void onFailure() {
					}

					@Override
					public void onSuccess(byte[] data) {
						if (data != null) {
							// Still images are decoded and blurred with radius 30 before display,
							// while GIFs are shown animated and unblurred.
							Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
							BlurTransformer blurTransformer = new BlurTransformer(bitmap);
							blurTransformer.setRadius(30);
							Bitmap blurred = blurTransformer.transform();
							if (!IncomingActivity.this.isFinishing())
								IncomingActivity.this.backgroundImage.setImageBitmap(blurred);
						}
					}
				});
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Applies the close animation on every finish path, including the click handlers.
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
	}
}
