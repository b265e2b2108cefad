/*
 * Hosts the avatar cropping screen: it inflates an image view with a circular mask overlay and two
 * buttons, shows itself when a bitmap is supplied, and hides itself on cancel or confirm. On
 * confirm, and only while the image view reports idle, the clipped region is scaled to 256 by 256
 * and written as PNG to a fixed avatar path on a background executor. The listener is then
 * notified on the main thread. Static helpers launch the system camera writing to that same path
 * and return the path as a File, so the capture output and the saved crop share one file.
 */
package com.sytefen.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.sytefen.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import unnamed.BitmapUtils;
import unnamed.Constants3;
import unnamed.StorageUtils;
import unnamed.ThreadPools;

public class AvatarClipLayout extends FrameLayout {
	private ExpandableImageView imageView;
	private AvatarClipMask clipMask;
	private View cancelButton, confirmButton;

	private float[] matrixValues = new float[9];
	private float[] savedMatrixValues = new float[9];

	private AvatarChangedListener listener;

	public AvatarClipLayout(Context context) {
		super(context);
		initViews();
	}

	public AvatarClipLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public AvatarClipLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.avatar_clip, this);
		imageView = (ExpandableImageView) findViewById(R.id.avatar_img);
		clipMask = (AvatarClipMask) findViewById(R.id.clip_mask);
		// Links the image view to the mask overlay found in the same inflated layout, so both
		// lookups must succeed before this call.
		imageView.setMask(clipMask);
		cancelButton = findViewById(R.id.clip_cancel_btn);
		confirmButton = findViewById(R.id.clip_confirm_btn);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AvatarClipLayout.this.setVisibility(View.GONE);
			}
		});
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm does nothing unless the image view reports idle; the layout then stays
				// visible and the user has to press again.
				if (AvatarClipLayout.this.imageView.isIdle()) {
					saveClippedAvatar();
					AvatarClipLayout.this.setVisibility(View.GONE);
				}
			}
		});
	}

	public void setAvatarBitmap(Bitmap bm) {
		// A null bitmap only shows a toast and leaves visibility as it was.
		if (bm == null) {
			Toast.makeText(getContext(), R.string.fetch_photo, Toast.LENGTH_SHORT).show();
		} else {
			imageView.setImageBitmap(bm);
			setVisibility(VISIBLE);
		}
	}

	private void saveClippedAvatar() {
		Bitmap icon = imageView.getClipBitmap();
		final Bitmap clip = BitmapUtils.scaleBitmap(icon, 256, 256);
		// The unscaled clip is recycled here on the calling thread; the background task only
		// touches the scaled clip.
		icon.recycle();
		ThreadPools.getParallelExecutor().execute(new Runnable() {
			@Override
			public void run() {
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(Constants3.AVATAR_PATH);
					clip.compress(Bitmap.CompressFormat.PNG, 50, fos);
					// The listener is read on the worker thread and the callback is posted to the
					// main looper, so onAvatarChanged runs on the main thread. It is queued after
					// compress but before the stream is flushed and closed in finally.
					if (listener != null) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								listener.onAvatarChanged(clip);
							}
						});
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.flush();
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	public void setAvatarChangedListener(AvatarChangedListener listener) {
		this.listener = listener;
	}

	public interface AvatarChangedListener {
		public void onAvatarChanged(Bitmap newAvatar);
	}

	/**
	 * Sends the image capture intent with EXTRA_OUTPUT set to the avatar path, so the photo lands
	 * in the file that a confirmed crop later overwrites; the result reaches the activity's
	 * onActivityResult under requestCode.
	 */
	public static void startCapture(Activity activity, int requestCode) {
		if (!StorageUtils.isSdCardAvailable()) {
			Toast.makeText(activity, R.string.sdcard_unavailable, Toast.LENGTH_SHORT).show();
		} else {
			// 启动相机
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constants3.AVATAR_PATH)));
			activity.startActivityForResult(intent, requestCode);
		}
	}

	public static File getAvatarFile() {
		return new File(Constants3.AVATAR_PATH);
	}
}
