/*
 * Wraps the legacy android.hardware.Camera API in a SurfaceView. The surface callbacks open the
 * camera when the surface is created and release it when the surface is destroyed. openCamera sets
 * sizes, focus and display orientation, then starts the preview on this view's holder. setup must
 * run before the surface exists, because it registers the callbacks and stores the activity used
 * for rotation. The previewing flag is shared state changed by open, release, takePicture,
 * resumePreview and onPictureCaptured, and the async open and release run the same code on a
 * dedicated executor.
 */
package com.sytefen.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

import unnamed.AlertNotifier;
import unnamed.CameraSizeHelper;
import unnamed.Logger;
import unnamed.ThreadPools;
import unnamed.DisplayUtils;

/**
 * 相机预览
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = CameraPreview.class.getSimpleName();
	private Activity activity;
	/**
	 * Null whenever no camera is held; surfaceCreated and openCameraAsync only open a camera when
	 * this is null.
	 */
	public Camera camera;
	// 相机预览使用surfaceview
	private SurfaceHolder holder;
	// 是否在预览
	private boolean previewing = false;
	// 摄像机的位置：前置/后置
	private int cameraType = Camera.CameraInfo.CAMERA_FACING_BACK;
	// 摄像机的角度
	private int cameraRotation = 90;
	// 闪光灯模式
	private String flashMode = Camera.Parameters.FLASH_MODE_OFF;
	private DisplayMetrics displayMetrics;

	private Camera.PictureCallback pictureCallback;

	/**
	 * Filled only by the attribute constructor, which the three-argument constructor also reaches;
	 * the one-argument constructor leaves both at zero, and those zeros then reach the preview
	 * size search.
	 */
	private int screenWidth, screenHeight;

	private boolean hasCamera(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	public static boolean hasFrontCamera(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
	}

	public int getCameraType() {
		return cameraType;
	}

	public boolean isFrontCamera() {
		return cameraType == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	public boolean isFlashOn() {
		// "on" is the value of FLASH_MODE_ON, so this is true only after flashOn and not for auto
		// or torch modes.
		return "on".equals(flashMode);
	}

	public CameraPreview(Context context) {
		super(context);
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		screenWidth = DisplayUtils.getScreenWidth(context);
		screenHeight = DisplayUtils.getScreenHeight(context);
	}

	public enum LayoutMode {
		FitToParent
	}

	public CameraPreview(Activity activity, int facing, LayoutMode layoutMode) {
		// Chains through the attribute constructor so the screen size is read, then replaces the
		// default back facing before setup registers the surface callbacks.
		this(activity, null);
		cameraType = facing;
		setup(activity);
	}

	public void setup(Activity activity) {
		this.activity = activity;
		holder = getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.TRANSPARENT);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The flag is set true before any camera is open, so resumePreview does nothing until
		// takePicture, a release or onPictureCaptured clears it.
		previewing = true;
		displayMetrics = getResources().getDisplayMetrics();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens only when no camera is held. openCamera catches its own exceptions, so camera may
		// simply remain null after a failure.
		if (null == camera) {
			try {
				openCamera(cameraType);
			} catch (Exception e) {
				Log.d(TAG, "Error setting camera preview: " + e.getMessage());
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (this.holder.getSurface() != null && null != camera) {
			Logger.logDebug(TAG, "surfaceChanged");
		}
	}

	public void autoFocus(Camera.AutoFocusCallback autoFocusCallback) {

		String focusMode = camera.getParameters().getFocusMode();
		camera.getParameters();
		// Autofocus is requested only in auto or macro focus mode; in any other mode the callback
		// is never invoked.
		if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || camera.getParameters().getFocusMode().equals(camera.getParameters().FOCUS_MODE_MACRO)) {
			try {
				camera.autoFocus(autoFocusCallback);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (null != camera) {
			try {
				// Releases without stopPreview, then clears the field so the next surfaceCreated
				// opens a fresh camera.
				camera.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			camera = null;
			previewing = false;
		}
	}

	public void setPictrueCallback(Camera.PictureCallback pictureCallback) {
		this.pictureCallback = pictureCallback;
	}

	/**
	 * 是否不支持平滑缩放
	 */
	public boolean isSmoothZoomUnsupported() {
		return !camera.getParameters().isSmoothZoomSupported();
	}

	public int getCurrentRotation() {
		// The front camera adds 180 to the applied display orientation without wrapping, e.g. a
		// front orientation of 270 yields 450.
		return cameraType == Camera.CameraInfo.CAMERA_FACING_FRONT ? cameraRotation + 180 : cameraRotation;
	}

	public void switchToFrontCamera() {
		openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	public void switchToBackCamera() {
		openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	//参见Camera.Parameters.FLASH_MODE_*
	private void setFlashMode(final String mode) {
		flashMode = mode;
		// The mode is always stored but is applied only to an open back camera. openCamera never
		// reads flashMode, so reopening does not reapply it.
		if (camera != null && cameraType == Camera.CameraInfo.CAMERA_FACING_BACK) {
			Camera.Parameters params = camera.getParameters();
			params.setFlashMode(mode);
			try {
				camera.setParameters(params);
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		}
	}

	private boolean isBackCamera() {
		return cameraType == Camera.CameraInfo.CAMERA_FACING_BACK;
	}

	public void flashOn() {
		setFlashMode(Camera.Parameters.FLASH_MODE_ON);
	}

	public void flashOff() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	public void resumePreview() {
		// Restarts the preview only when the flag says it is stopped, for example after
		// takePicture.
		if (!previewing) {
			if (camera != null) {
				try {
					camera.startPreview();
				} catch (Exception ex) {
					ex.printStackTrace();
					previewing = false;
				}
				previewing = true;
			}
		}
	}

	public void takePicture() {
		if (camera != null) {
			try {
				// Only the JPEG callback is passed; the shutter and raw slots are null. The alert
				// plays even if takePicture threw, and previewing is cleared even with no camera,
				// since the camera stops its preview after a capture.
				camera.takePicture(null, null, pictureCallback);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			AlertNotifier.getInstance(getContext()).playAlert();
		}
		previewing = false;
	}

	private void openCamera(final int cameraId) {
		// cameraType is recorded first, so a failed open still keeps the requested facing. Any
		// held camera is released before Camera.open, which fails while the device is already in
		// use.
		cameraType = cameraId;
		if (camera != null) {
			releaseCamera();
		}
		try {
			camera = Camera.open(cameraId);
			// Sizes and focus are set only for the back camera; the front camera keeps its default
			// parameters.
			if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
				//调整预览大小
				setPreviewSize(camera);
				setPictureSize(camera);
				Camera.Parameters parameters = camera.getParameters();
				parameters.setFocusMode("continuous-picture");
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				camera.setParameters(parameters);
			}
			//调整方向
			cameraRotation = setCameraDisplayOrientation(activity, cameraId, camera);
			camera.setPreviewDisplay(holder);
			if (camera != null) {
				camera.startPreview();
				previewing = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 调整预览大小
	 */
	public void setPreviewSize(Camera camera) {
		try {
			List<Camera.Size> bestPreviewSize = camera.getParameters().getSupportedPreviewSizes();
			Camera.Parameters parameters = camera.getParameters();
			// 选择合适的预览尺寸
			boolean isPortrait = isPortrait();
			// Chooses among the supported sizes using the stored screen size and the current
			// orientation; if nothing is chosen, the camera's default preview size stays. The
			// parameters go through the field, which openCamera has just set to this same camera.
			Camera.Size previewSize = CameraSizeHelper.findBestSize(bestPreviewSize, isPortrait, screenWidth, screenHeight);

			if (previewSize != null) {
				parameters.setPreviewSize(previewSize.width, previewSize.height);
			}
			this.camera.setParameters(parameters);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调整照片大小
	 */
	public void setPictureSize(Camera camera) {
		try {
			// The picture size is chosen from the screen width alone, and the camera default is
			// kept when no size is returned.
			List<Camera.Size> bestPictureSize = camera.getParameters().getSupportedPictureSizes();
			Camera.Parameters parameters = camera.getParameters();
			// 选择合适的照片尺寸
			Camera.Size pictureSize = CameraSizeHelper.getInstance().findPictureSize(bestPictureSize, DisplayUtils.getScreenWidth(getContext()));
			if (pictureSize != null) {
				parameters.setPictureSize(pictureSize.width, pictureSize.height);
			}
			this.camera.setParameters(parameters);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断当前屏幕是否为竖屏
	 */
	public boolean isPortrait() {
		return (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	/**
	 * Computes and applies the display orientation; openCamera stores the result as
	 * cameraRotation.
	 */
	public int setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
		int degrees = 90;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		// Without an activity or window manager, the display is treated as rotated 90 degrees.
		int rotation = Surface.ROTATION_90;
		if (activity != null && activity.getWindowManager() != null) {
			rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		}
		int degrees2 = 0;
		switch (rotation) {
			case Surface.ROTATION_0:
				degrees2 = 0;
				break;
			case Surface.ROTATION_90:
				degrees2 = 90;
				break;
			case Surface.ROTATION_180:
				degrees2 = 180;
				break;
			case Surface.ROTATION_270:
				degrees2 = 270;
				break;
		}

		// Example: a back sensor at 90 with the display at ROTATION_0 gives (90 - 0 + 360) % 360 =
		// 90. A front sensor at 270 gives (270 + 0) % 360 = 270, then (360 - 270) % 360 = 90 after
		// mirror compensation.
		if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			degrees = (info.orientation + degrees2) % 360;
			degrees = (360 - degrees) % 360; // compensate the mirror
		} else { // back-facing
			degrees = (info.orientation - degrees2 + 360) % 360;
		}

		camera.setDisplayOrientation(degrees);
		return degrees;
	}

	private void releaseCamera() {
		try {
			if (camera != null) {
				// An exception at any step skips the remaining steps, leaving camera and
				// previewing with their old values.
				camera.stopPreview();
				camera.release();
				camera = null;
				previewing = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void releaseCameraAsync() {
		// Runs on the dedicated executor, so camera and previewing are written off the calling
		// thread.
		ThreadPools.getDedicatedExecutor().execute(new Runnable() {
			@Override
			public void run() {
				releaseCamera();
			}
		});
	}

	public void openCameraAsync() {
		// The null check runs on the calling thread before the task, so two quick calls can each
		// queue an open; the second one then releases and reopens the camera.
		if (camera == null) {
			ThreadPools.getDedicatedExecutor().execute(new Runnable() {
				@Override
				public void run() {
					openCamera(cameraType);
				}
			});
		}
	}

	/**
	 * Lets the owner clear the flag after handling a picture, so that resumePreview restarts the
	 * preview.
	 */
	public void onPictureCaptured() {
		previewing = false;
	}

	public boolean isPreviewing() {
		return previewing;
	}

	public void stopPreview() {
		camera.stopPreview();
	}
}
