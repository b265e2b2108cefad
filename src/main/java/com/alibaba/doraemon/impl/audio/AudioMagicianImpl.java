/*
 * Plays audio from local paths, file or content URIs, or remote URLs, and records microphone audio
 * to AMR files while sampling its amplitude. Remote URLs are fetched through a cached Request
 * whose completion handler writes the body to a temp file and plays it locally. Playback and
 * recording share one listener per activity and mCurUrl, which marks the current playback target;
 * starting either one stops the other. Listener callbacks are posted through
 * CallbackUtils.runOnUiThread, and most public methods first call
 * CommonUtils.throwExceptionNotMainThread. Two Timers drive periodic work: one reports playback
 * progress, the other samples recording amplitude.
 */
package com.alibaba.doraemon.impl.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.Priority;
import com.alibaba.doraemon.audio.AudioMagician;
import com.alibaba.doraemon.audio.OnPlayListener;
import com.alibaba.doraemon.audio.OnRecordListener;
import com.alibaba.doraemon.audio.SampleConverter;
import com.alibaba.doraemon.cache.Cache;
import com.alibaba.doraemon.request.Request;
import com.alibaba.doraemon.request.Response;
import com.alibaba.doraemon.request.ResponseReceiver;
import com.alibaba.doraemon.utils.CallbackUtils;
import com.alibaba.doraemon.utils.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AudioMagicianImpl implements AudioMagician {

	private final static String TAG = AudioMagicianImpl.class.getSimpleName();

	private static final String RECORD_DIR = "doraemon_records";

	private static final int BYTE_BUFFER_SIZE = 2048;

	/**
	 * Request tag key holding a Boolean: true marks a download that only fills the cache, false
	 * one whose completion should start playback.
	 */
	private static final int PRE_DOWN_TAG = 537986823;

	/**
	 * Request tag key holding the start position in milliseconds; -1 means play from the
	 * beginning, because doPlayLocalFile seeks only when the value is at least 0.
	 */
	private static final int SEEK_TO_TAG = 537986566;

	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;
	/**
	 * URL or path of the current playback target; pause, resume, seekTo, stop and download
	 * completion act only when their URL equals it.
	 */
	private String mCurUrl;
	private OnPlayListener mCurPlayListener;
	private OnRecordListener mCurRecordListener;

	/**
	 * URLs with a download in flight, kept in step with mDownloadingRequests; both are read and
	 * changed only while holding the lock on this list.
	 */
	private List<String> mDownloadingPool = new ArrayList<String>();
	private Map<String, Request> mDownloadingRequests = new HashMap<String, Request>();

	private FileOutputStream tmpOutputStream = null;
	/**
	 * Temp file holding the last downloaded body; it is reused and overwritten for each later
	 * download, so tmpFilePath is set only when it is first created.
	 */
	private RandomAccessFile mRAFile = null;

	private Timer mTimer;
	private TimerTask mTimerTask;

	private Timer mSampleTimer;
	private TimerTask mSampleTimerTask;

	// 当前录音文件
	private File mCurRecordFile;

	private Context mContext;
	private AudioCache mAudioCache;
	private AudioRequestReceiver mResponseReceiver;
	private int EVERY_TIME = 150; // 每隔150毫秒获取播放器的播放位置
	private int EVERY_SAMPLE_TIME = 66; // 每隔66毫秒获取mediarecorder的阈值

	// 采样开始时间戳 录音开始的时候记录，用于录音结束时计算采样总时长
	private long mSampleStartTime = 0;

	// 格式
	private int mOutputFormat = MediaRecorder.OutputFormat.AMR_NB;
	// asr input bit rate
	private int mBitRate = 5525;

	// all samples
	private LinkedList<Integer> mAllSamples = new LinkedList<Integer>();

	private SampleConverter mSampleConverter = null;

	private String tmpFilePath;

	protected AudioMagicianImpl(Context context) {
		mContext = context;
		mAudioCache = new AudioCache();
		mResponseReceiver = new AudioRequestReceiver();
	}

	/**
	 * Handles completion of every download request, whether pre-download or playback.
	 */
	class AudioRequestReceiver implements ResponseReceiver {

		@Override
		public void onRequestFinsh(final Request request, final Response response) {
			String urlKey = request.getCacheKey();
			// Both tags are set by every request this class starts, so the unboxing casts find
			// values.
			final int pos = (Integer) request.getTag(SEEK_TO_TAG);
			boolean preDownload = (Boolean) request.getTag(PRE_DOWN_TAG);
			// Removing the URL first means a later play of the same URL starts a new request
			// instead of attaching to this finished one.
			synchronized (mDownloadingPool) {
				mDownloadingPool.remove(urlKey);
				mDownloadingRequests.remove(urlKey);
			}
			// Pre-downloads stop here; only the Request and its cache client have dealt with the
			// body.
			if (!preDownload) {
				// Ignores a download the user has moved away from: if a.amr is still loading when
				// play switches to b.amr, mCurUrl is b.amr and the result for a.amr is dropped.
				if (mCurUrl != null && mCurUrl.compareTo(urlKey) == 0) {
					if (response.isSuccess() && response.getStatusCode() == 200) {
						if (response.getResponseBody() != null) {
							try {
								if (mRAFile == null) {
									File tmpFile = File.createTempFile("doraemon_audio", "amr");
									mRAFile = new RandomAccessFile(tmpFile, "rw");
									mRAFile.write(response.getResponseBody().toBytes());
									mRAFile.getFD().sync();
									tmpFilePath = tmpFile.getAbsolutePath();
								} else {
									// Truncating before writing keeps a shorter new body from
									// leaving bytes of the previous download at the end of the
									// file.
									mRAFile.setLength(0);
									mRAFile.write(response.getResponseBody().toBytes());
									// Flushing to disk before playback because MediaPlayer reopens
									// the file by path.
									mRAFile.getFD().sync();
								}
							} catch (IOException e) {
								CallbackUtils.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (mCurPlayListener != null) {
											mCurPlayListener.onPlayErrorListener(mCurUrl, 1);
											mCurPlayListener = null;
										}
										mCurUrl = null;
									}
								});
								e.printStackTrace();
								return;
							}
							// Starts the player on the UI thread at the position stored in the
							// request's tag.
							CallbackUtils.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									doPlayLocalFile(tmpFilePath, pos);
								}
							});
						}
					} else {
						// A failed response or any status other than 200 reports error code 4 and
						// clears the current URL.
						CallbackUtils.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (mCurPlayListener != null) {
									mCurPlayListener.onPlayErrorListener(mCurUrl, 4);
									mCurPlayListener = null;
								}
								mCurUrl = null;
							}
						});
					}
				}
			}
		}
	}

	@Override
	public void play(final String fileUrl, final OnPlayListener listener) {
		if (TextUtils.isEmpty(fileUrl)) {
			DoraemonLog.d(TAG, "Url audio playing is null");
			return;
		}

		CommonUtils.throwExceptionNotMainThread();

		stopPlay();
		stopRecord();
		mCurUrl = fileUrl;
		mCurPlayListener = listener;
		if (isLocalFile(fileUrl)) {
			doPlayLocalFile(fileUrl, -1);
		} else {
			doPlayNetworkFile(fileUrl, -1);
		}
	}

	@Override
	public void pause(final String fileUrl) {
		CommonUtils.throwExceptionNotMainThread();

		if (!TextUtils.isEmpty(fileUrl) && !TextUtils.isEmpty(mCurUrl) && fileUrl.compareTo(mCurUrl) == 0) {
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.pause();
				stopProgress();
				CallbackUtils.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mCurPlayListener != null) {
							mCurPlayListener.onPlayStateListener(mCurUrl, 3);
						}
					}
				});
			}
		}
	}

	@Override
	public void resume(final String fileUrl) {
		CommonUtils.throwExceptionNotMainThread();

		if (!TextUtils.isEmpty(fileUrl) && !TextUtils.isEmpty(mCurUrl) && fileUrl.compareTo(mCurUrl) == 0) {
			if (mPlayer != null && !mPlayer.isPlaying()) {
				mPlayer.start();
				timerShowPragress();
				CallbackUtils.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mCurPlayListener != null) {
							mCurPlayListener.onPlayStateListener(mCurUrl, 5);
						}
					}
				});
			}
		}
	}

	@Override
	public void seekTo(final String fileUrl, final int seekTime, final OnPlayListener listener) {
		if (TextUtils.isEmpty(fileUrl)) {
			return;
		}
		CommonUtils.throwExceptionNotMainThread();
		if (!TextUtils.isEmpty(mCurUrl) && fileUrl.compareTo(mCurUrl) == 0 && mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
				stopProgress();
				mPlayer.seekTo(seekTime);
				timerShowPragress();
				mPlayer.start();
			} else {
				mPlayer.seekTo(seekTime);
				timerShowPragress();
				mPlayer.start();
			}
		} else {
			stopPlay();
			stopRecord();
			mCurUrl = fileUrl;
			mCurPlayListener = listener;
			if (isLocalFile(fileUrl)) {
				doPlayLocalFile(fileUrl, seekTime);
			} else {
				doPlayNetworkFile(fileUrl, seekTime);
			}
		}
	}

	@Override
	public void preDownloadAudio(String fileUrl) {
		if (!TextUtils.isEmpty(fileUrl) && !isLocalFile(fileUrl)) {
			CommonUtils.throwExceptionNotMainThread();
			synchronized (mDownloadingPool) {
				if (mDownloadingPool.contains(fileUrl)) {
					return;
				}
				Request request = (Request) Doraemon.getArtifact("REQUEST");
				mDownloadingPool.add(fileUrl);
				mDownloadingRequests.put(fileUrl, request);
				request.setCacheKey(fileUrl).setCacheClient(mAudioCache).setRequestUrl(fileUrl)
						.setPriority(Priority.LOW).setTag(SEEK_TO_TAG, -1).setTag(PRE_DOWN_TAG, true)
						.setResponseReceiver(mResponseReceiver);
				request.start();
			}
		}
	}

	@Override
	public void stop(final String fileUrl) {
		CommonUtils.throwExceptionNotMainThread();
		if (TextUtils.isEmpty(fileUrl)) {
			return;
		}
		// A URL that is not the current one is ignored.
		if (!TextUtils.isEmpty(mCurUrl) && fileUrl.compareTo(mCurUrl) == 0) {
			stopPlay();
		}
	}

	/**
	 * 本地文件播放
	 *
	 * @param fileUrl
	 */
	private void doPlayLocalFile(final String fileUrl, final int seekTime) {
		FileInputStream mPlayInputStream = null;

		try {
			mPlayer = new MediaPlayer();
			mPlayer.reset();
			mPlayInputStream = openLocalStream(fileUrl);
			if (mPlayInputStream != null && mPlayInputStream.getFD() != null) {
				// The stream is closed in the finally block after prepare; MediaPlayer lets the
				// caller close the descriptor once setDataSource returns.
				mPlayer.setDataSource(mPlayInputStream.getFD());
				mPlayer.setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						CallbackUtils.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (mCurPlayListener != null) {
									mCurPlayListener.onPlayStateListener(mCurUrl, 1);
								}
							}
						});
					}
				});
				// Completion reports state 6 and clears the listener and URL before stopPlay runs,
				// so stopPlay finds no listener for its own state 2 callback.
				mPlayer.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						CallbackUtils.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (mCurPlayListener != null) {
									mCurPlayListener.onPlayStateListener(mCurUrl, 6);
									mCurPlayListener = null;
								}
								mCurUrl = null;
							}
						});
						stopProgress();
						stopPlay();
					}
				});
				// Releases the failing player and clears mPlayer only if it is still the same
				// instance, so a newer player created meanwhile is kept; error code 3 is reported.
				mPlayer.setOnErrorListener(new OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						mp.stop();
						mp.release();
						if (mp == mPlayer) {
							mPlayer = null;
						}
						DoraemonLog.d(TAG, "MediaPlayer error type:" + what + " extra-code:" + extra);
						CallbackUtils.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (mCurPlayListener != null) {
									mCurPlayListener.onPlayErrorListener(mCurUrl, 3);
									mCurPlayListener = null;
								}
								mCurUrl = null;
							}
						});
						stopProgress();
						stopPlay();
						return false;
					}
				});
				mPlayer.prepare();
				// play passes -1, so only seekTo and downloads with a stored position seek here.
				if (seekTime >= 0) {
					mPlayer.seekTo(seekTime);
				}
				// The progress timer starts before start(); early ticks are filtered in
				// showPlayPragress.
				timerShowPragress();
				mPlayer.start();
			} else {
				CallbackUtils.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mCurPlayListener != null) {
							mCurPlayListener.onPlayErrorListener(mCurUrl, 5);
							mCurPlayListener = null;
						}
						mCurUrl = null;
					}
				});
				mPlayer = null;
			}
		} catch (IllegalArgumentException e) {
			CallbackUtils.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mCurPlayListener != null) {
						mCurPlayListener.onPlayErrorListener(mCurUrl, 2);
						mCurPlayListener = null;
					}
					mCurUrl = null;
				}
			});
			mPlayer = null;
			e.printStackTrace();
		} catch (IllegalStateException e) {
			CallbackUtils.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mCurPlayListener != null) {
						mCurPlayListener.onPlayErrorListener(mCurUrl, 2);
						mCurPlayListener = null;
					}
					mCurUrl = null;
				}
			});
			mPlayer = null;
			e.printStackTrace();
		} catch (SecurityException e) {
			CallbackUtils.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mCurPlayListener != null) {
						mCurPlayListener.onPlayErrorListener(mCurUrl, 2);
						mCurPlayListener = null;
					}
					mCurUrl = null;
				}
			});
			mPlayer = null;
			e.printStackTrace();
		} catch (IOException e) {
			CallbackUtils.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mCurPlayListener != null) {
						mCurPlayListener.onPlayErrorListener(mCurUrl, 1);
						mCurPlayListener = null;
					}
					mCurUrl = null;
				}
			});
			mPlayer = null;
			e.printStackTrace();
		} finally {
			if (mPlayInputStream != null) {
				try {
					mPlayInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mPlayInputStream = null;
			}
		}
	}

	/**
	 * 网络缓存文件
	 *
	 * @param fileUrl
	 */
	private void doPlayNetworkFile(final String fileUrl, final int seekTime) {
		final Request request = (Request) Doraemon.getArtifact("REQUEST");
		synchronized (mDownloadingPool) {
			if (mDownloadingPool.contains(fileUrl)) {
				Request existRequest = mDownloadingRequests.get(fileUrl);
				if (existRequest != null) {
					existRequest.setTag(SEEK_TO_TAG, seekTime);
					existRequest.setTag(PRE_DOWN_TAG, false);
				}
				return;
			}
			mDownloadingPool.add(fileUrl);
			mDownloadingRequests.put(fileUrl, request);
		}
		request.setCacheKey(fileUrl).setCacheClient(mAudioCache).setRequestUrl(fileUrl)
				.setPriority(Priority.LOW).setTag(SEEK_TO_TAG, seekTime).setTag(PRE_DOWN_TAG, false)
				.setResponseReceiver(mResponseReceiver);
		request.start();
	}

	/**
	 * 播放停止
	 */
	private void stopPlay() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			stopProgress();
			CallbackUtils.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mCurPlayListener != null) {
						mCurPlayListener.onPlayStateListener(mCurUrl, 2);
						mCurPlayListener = null;
					}
					mCurUrl = null;
				}
			});
			mPlayer = null;
		}
	}

	/**
	 * Each call creates a new Timer that fires immediately and then every EVERY_TIME ms;
	 * stopProgress must run first to avoid leaving an earlier Timer running.
	 */
	private void timerShowPragress() {
		mTimer = new Timer("VoicePlayer");
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				showPlayPragress();
			}
		};
		mTimer.schedule(mTimerTask, 0, EVERY_TIME);
	}

	/**
	 * Reports progress on the UI thread only while playing with positive duration and position, so
	 * a tick at position 0 is skipped; the catch covers a player released between the timer tick
	 * and this runnable.
	 */
	private void showPlayPragress() {
		CallbackUtils.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (mCurPlayListener != null && mPlayer != null && mPlayer.isPlaying() && mPlayer.getDuration() > 0 && mPlayer.getCurrentPosition() > 0) {
						mCurPlayListener.onProgressListener(mCurUrl, mPlayer.getCurrentPosition(), mPlayer.getDuration());
					}
				} catch (Exception e) {
					DoraemonLog.e(TAG, "show play pragress error" + e.getMessage());
				}
			}
		});

	}

	/**
	 * Cancels the progress Timer and task; does nothing if they are already null.
	 */
	public void stopProgress() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	@Override
	public String record(final OnRecordListener listener) {
		CommonUtils.throwExceptionNotMainThread();
		String path = null;
		stopPlay();

		try {
			if (mRecorder == null) {
				mCurRecordListener = listener;
				mRecorder = new MediaRecorder();
				// MediaRecorder requires this order: source, then output format, then encoder,
				// then output file, prepare and start.
				mRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
				mRecorder.setAudioEncodingBitRate(mBitRate);
				mRecorder.setOutputFormat(mOutputFormat);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

					// Recorder errors stop and release it, stop sampling, drop samples and report
					// IN_RECORD_ERROR.
					@Override
					public void onError(MediaRecorder mr, int what, int extra) {
						DoraemonLog.d(TAG, "MediaRecorder error type:" + what + " extra-code:" + extra);
						mr.stop();
						mr.release();
						stopSample();
						mAllSamples.clear();
						CallbackUtils.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (mCurRecordListener != null) {
									mCurRecordListener.onRecordErrorListener(OnRecordListener.IN_RECORD_ERROR);
									mCurRecordListener = null;
								}
							}
						});
					}
				});

				mCurRecordFile = createRecordFile();
				mRecorder.setOutputFile(mCurRecordFile.getAbsolutePath());
				mRecorder.prepare();
				mRecorder.start();
				// Start time for both the running sample durations and the final recording
				// duration.
				mSampleStartTime = System.currentTimeMillis();
				triggerTimerSample();
				final String finalPath = mCurRecordFile != null ? mCurRecordFile.getAbsolutePath() : null;
				CallbackUtils.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mCurRecordListener != null) {
							mCurRecordListener.onRecordStart(finalPath);
						}
					}
				});
				path = finalPath;
			}
		} catch (RuntimeException e) {
			// Any runtime failure in setup resets and releases the recorder so the next record
			// call can create a fresh one; IO failures below do the same but report
			// IO_ACCESS_ERROR.
			stopSample();
			mAllSamples.clear();
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
			if (mCurRecordFile != null) {
				mCurRecordFile.delete();
				mCurRecordFile = null;
			}
			CallbackUtils.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mCurRecordListener != null) {
						mCurRecordListener.onRecordErrorListener(OnRecordListener.IN_RECORD_ERROR);
						mCurRecordListener = null;
					}
				}
			});
		} catch (IOException e) {
			stopSample();
			mAllSamples.clear();
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
			if (mCurRecordFile != null) {
				mCurRecordFile.delete();
				mCurRecordFile = null;
			}
			CallbackUtils.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mCurRecordListener != null) {
						mCurRecordListener.onRecordErrorListener(OnRecordListener.IO_ACCESS_ERROR);
						mCurRecordListener = null;
					}
				}
			});
		}
		return path;
	}

	@Override
	public void stopRecord() {
		CommonUtils.throwExceptionNotMainThread();
		try {
			stopSample();
			if (mRecorder != null) {
				mRecorder.stop();
				// 采样总时长
				final long duration = System.currentTimeMillis() - mSampleStartTime;
				// 所有采样数据的一个副本，防止采样数据的变化影响到上层
				final ArrayList<Integer> allSamples = new ArrayList<>(1200);
				allSamples.addAll(mAllSamples);
				CallbackUtils.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mCurRecordListener != null && mCurRecordFile != null) {
							mCurRecordListener.onRecordCompleted(mCurRecordFile.getAbsolutePath(), allSamples, duration);
							mCurRecordListener = null;
							mCurRecordFile = null;
						}
					}
				});
			}
		} catch (RuntimeException e) {
			if (mCurRecordFile != null) {
				mCurRecordFile.delete();
				mCurRecordFile = null;
			}
			CallbackUtils.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mCurRecordListener != null) {
						mCurRecordListener.onRecordErrorListener(OnRecordListener.IN_RECORD_ERROR);
						mCurRecordListener = null;
					}
				}
			});
		} finally {
			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
			}
			mAllSamples.clear();
		}
	}

	@Override
	public AudioMagician setRecordParams(int bitRate, int outputFormat) {
		CommonUtils.throwExceptionNotMainThread();
		mBitRate = bitRate;
		mOutputFormat = outputFormat;
		return this;
	}

	/**
	 * 开启一个定时器来周期性的采样
	 */
	private void triggerTimerSample() {
		mSampleTimer = new Timer("VoiceRecorderSample");
		mSampleTimerTask = new TimerTask() {

			@Override
			public void run() {
				doUpdateSample();
				// 发出采样通知
				notifySampleResult();
			}
		};
		mSampleTimer.schedule(mSampleTimerTask, 0, EVERY_SAMPLE_TIME);
	}

	/**
	 * content URIs open through the ContentResolver, and AutoCloseInputStream closes the
	 * descriptor with the stream; file URIs use their path; anything else is treated as a raw
	 * filesystem path.
	 */
	private FileInputStream openLocalStream(String fileUrl) throws FileNotFoundException {
		Uri uri = Uri.parse(fileUrl);
		String scheme = uri.getScheme();
		if ("content".equals(scheme)) {
			ParcelFileDescriptor pfd = mContext.getContentResolver().openFileDescriptor(uri, "r");
			if (pfd == null) {
				throw new FileNotFoundException(fileUrl);
			}
			return new ParcelFileDescriptor.AutoCloseInputStream(pfd);
		}
		if ("file".equals(scheme)) {
			return new FileInputStream(uri.getPath());
		}
		return new FileInputStream(fileUrl);
	}

	/**
	 * A plain path such as /sdcard/a.amr has no scheme and counts as local, as do file and content
	 * URIs; http or https URLs go to the network path.
	 */
	private boolean isLocalFile(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		return TextUtils.isEmpty(scheme) || scheme.compareTo("file") == 0 || scheme.compareTo("content") == 0;
	}

	/**
	 * 往列表中添加一个采样数据
	 */
	private void doUpdateSample() {
		if (mRecorder != null) {
			int maxAmplitude = mRecorder.getMaxAmplitude();
			if (mSampleConverter != null) {
				maxAmplitude = mSampleConverter.convertTo(maxAmplitude);
			}
			mAllSamples.add(maxAmplitude);
		}
	}

	/**
	 * 将采样结果发送给显示控件
	 */
	private void notifySampleResult() {
		final LinkedList<Integer> instantSamples = new LinkedList<Integer>();

		int size = mAllSamples.size();
		// 显示界面仅仅显示最近的50个样本
		if (size <= 50) {
			instantSamples.addAll(mAllSamples);
		} else {
			instantSamples.addAll(mAllSamples.subList(size - 50, size));
		}

		// 记录时间戳（采样时间戳也通过回调通知）
		final long samplDuration = System.currentTimeMillis() - mSampleStartTime;
		CallbackUtils.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mCurRecordListener != null) {
					mCurRecordListener.notifySampleResult(samplDuration, instantSamples);
				}
			}
		});
	}

	/**
	 * Cancels the sampling Timer and task; does nothing when none is running.
	 */
	private void stopSample() {
		if (mSampleTimer != null) {
			mSampleTimer.cancel();
			mSampleTimer = null;
		}
		if (mSampleTimerTask != null) {
			mSampleTimerTask.cancel();
			mSampleTimerTask = null;
		}
	}

	/**
	 * Prefers a directory under external storage when it is mounted and the directory can be made,
	 * otherwise uses the app's internal files directory. The name uses the current time in
	 * milliseconds and the .amr extension regardless of output format; only the path is built, and
	 * MediaRecorder creates the file.
	 */
	private File createRecordFile() {
		File realDir = null;
		final String status = Environment.getExternalStorageState();
		if (status != null && status.equals(Environment.MEDIA_MOUNTED)) {
			File sdcardDir = null;
			// getExternalFilesDir exists from API 8; older releases use the storage root.
			if (Build.VERSION.SDK_INT >= 8) {
				String pathEx = mContext.getExternalFilesDir("").getAbsolutePath();
				if (TextUtils.isEmpty(pathEx)) {
					pathEx = Environment.getExternalStorageDirectory().getAbsolutePath();
				}
				sdcardDir = new File(pathEx);
			} else {
				sdcardDir = Environment.getExternalStorageDirectory();
			}
			realDir = new File(sdcardDir, RECORD_DIR);
			if (!realDir.isDirectory()) {
				if (!realDir.mkdirs()) {
					realDir = null;
				}
			}
		}

		if (realDir == null) {
			String path = mContext.getFilesDir().getAbsolutePath();
			realDir = new File(path, RECORD_DIR);
			if (!realDir.isDirectory()) {
				realDir.mkdirs();
			}
		}

		File file = new File(realDir, "record" + System.currentTimeMillis() + ".amr");
		return file;
	}

	@Override
	public void update2RemoteUrl(String localPath, String remoteUrl) throws FileNotFoundException, IOException {
		CommonUtils.throwExceptionNotMainThread();
		if (TextUtils.isEmpty(localPath) || TextUtils.isEmpty(remoteUrl)) {
			return;
		}
		Cache audioCache = (Cache) Doraemon.getArtifact("AUDIOCACHE");
		FileInputStream fis = null;
		ByteArrayOutputStream baos = null;
		File file = new File(localPath);
		try {
			fis = new FileInputStream(file);
			baos = new ByteArrayOutputStream();
			byte[] buff = new byte[BYTE_BUFFER_SIZE];
			int len = -1;
			while ((len = fis.read(buff, 0, BYTE_BUFFER_SIZE)) != -1) {
				baos.write(buff, 0, len);
			}
			audioCache.write(remoteUrl, baos.toByteArray(), null);
			file.delete();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public AudioMagician setSampleConverter(SampleConverter sampleConverter) {
		CommonUtils.throwExceptionNotMainThread();
		this.mSampleConverter = sampleConverter;
		return this;
	}

}
