package com.sytefen.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytefen.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import android.support.annotation.Nullable;

/**
 * 查看大图, 点一下返回.
 */
public class ZoomImageFragment extends Fragment {
	private Drawable image;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		ImageViewTouch imageView = (ImageViewTouch) inflater.inflate(R.layout.zoom_image_lay, container, false);
		imageView.setImageDrawable(image);
		imageView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
			@Override
			public void onSingleTapConfirmed() {
				getFragmentManager().popBackStack();
			}
		});
		return imageView;
	}

	/** gif 时 image 是由 gif 解出的 GifDrawable. */
	public void setImage(Drawable image, byte[] gifData) {
		this.image = image;
	}
}
