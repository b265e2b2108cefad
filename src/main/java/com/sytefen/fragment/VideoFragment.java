package com.sytefen.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import unnamed.AppPreferences;
import android.support.annotation.Nullable;

/**
 * 播放引导视频, 播完或出错后交回 listener.
 */
public class VideoFragment extends Fragment {
	private VideoView videoView;
	private Uri videoUri;
	private boolean autoPlay;
	private VideoFragmentListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		videoView = new VideoView(getActivity());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		root.addView(videoView, lp);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				AppPreferences.getInstance(getActivity()).setVideoPlayPos(0);
				if (listener != null) {
					listener.onPlayFinished(0);
				}
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (listener != null) {
					listener.onPlayFinished(what);
				}
				return true;
			}
		});
		videoView.setVideoURI(videoUri);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		videoView.seekTo(AppPreferences.getInstance(getActivity()).getVideoPlayPos());
		if (autoPlay) {
			videoView.start();
		}
	}

	@Override
	public void onPause() {
		AppPreferences.getInstance(getActivity()).setVideoPlayPos(videoView.getCurrentPosition());
		videoView.pause();
		super.onPause();
	}

	public void setVideoUri(Uri videoUri) {
		this.videoUri = videoUri;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public void setListener(VideoFragmentListener listener) {
		this.listener = listener;
	}

	public interface VideoFragmentListener {
		void onPlayFinished(int what);

		void onBackPressed();
	}
}
