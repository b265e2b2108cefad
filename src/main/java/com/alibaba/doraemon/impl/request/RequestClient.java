/*
 * Builds a single request through chained setters and hands it to the shared Volley queue, which
 * decides when it runs. The constructor gives the wrapped InputStreamRequest success, error and
 * progress callbacks, and each outcome is wrapped in a Response and reported through sendResponse.
 * The queue then either calls postResponseRunnable right away or holds the request while its group
 * is paused. Delivery ends in finishRequest. mState moves from Composing to Waiting, Started and
 * Completed. The group methods either go through the queue, while the request is Waiting or
 * Started, or only record mGroupName.
 */
package com.alibaba.doraemon.impl.request;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.Priority;
import com.alibaba.doraemon.request.CacheClient;
import com.alibaba.doraemon.request.InnerRequestListener;
import com.alibaba.doraemon.request.Request;
import com.alibaba.doraemon.request.RequestInputStream;
import com.alibaba.doraemon.request.Response;
import com.alibaba.doraemon.request.ResponseReceiver;
import com.alibaba.doraemon.request.RetryPolicy;
import com.alibaba.doraemon.cache.Cache;
import com.alibaba.doraemon.threadpool.Thread;

import java.io.IOException;
import java.util.Map;

/**
 * 网络请求客户端
 * 
 */
public class RequestClient implements Request {
	/**
	 * Thread group that each thread used here joins, both the dispatcher thread from the
	 * constructor and the delivery thread from postResponseRunnable.
	 */
	public static final String ThreadGroupName = "com.alibaba.doraemon.request.group";

	/**
	 * Declaration order matters: listeners receive ordinals, getState returns one, and the group
	 * methods compare ordinals to find the Waiting and Started window.
	 */
	enum RequestState {
		Composing,
		Waiting,
		Started,
		Completed
	}

	/**
	 * Int-indexed tags. RequestQueue stores the start command here under its own fixed index, so
	 * callers must keep their indices apart from it.
	 */
	private final SparseArray<Object> mTags = new SparseArray<Object>();

	private RequestState mState = RequestState.Composing;

	private Response mResponse = null;
	/**
	 * Runs the dispatcher. Cancellation and priority are also read from and written to this
	 * object.
	 */
	private Thread mThread = null;
	private InputStreamRequest mRequest = null;
	private ResponseReceiver mReceiver = null;
	private InnerRequestListener mRequestListener = null;

	private String mGroupName = null;

	protected RequestClient() {
		mThread = (Thread) Doraemon.getArtifact("THREAD");
		mThread.addThread2Group(ThreadGroupName);
		mRequest = new InputStreamRequest();
		// Failure path: when the error has no networkResponse, the Response reports status 0 and
		// null headers, header values and body.
		mRequest.setErrorListener(new VolleyResponse.ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError error) {
				Response res = new Response() {

					@Override
					public boolean isSuccess() {
						return false;
					}

					@Override
					public String getErrorDescription() {
						return error.getLocalizedMessage();
					}

					@Override
					public int getStatusCode() {
						return error.networkResponse == null ? 0 : error.networkResponse.statusCode;
					}

					@Override
					public Map<String, String> getResponseHeaders() {
						return error.networkResponse == null ? null : error.networkResponse.headers;
					}

					@Override
					public String getResponseHeader(String headerKey) {
						return error.networkResponse != null && error.networkResponse.headers.containsKey(headerKey) ? error.networkResponse.headers
								.get(headerKey) : null;
					}

					@Override
					public RequestInputStream getResponseBody() {
						return error.networkResponse == null ? null : error.networkResponse.stream;
					}
				};
				sendResponse(res);
			}
		});
		// Success path: the status, stream and headers captured from the callback are exposed as
		// they are.
		mRequest.setListener(new VolleyResponse.Listener<RequestInputStream>() {
			@Override
			public void onResponse(final int statusCode, final RequestInputStream response,
					final Map<String, String> headers) {
				Response res = new Response() {

					@Override
					public boolean isSuccess() {
						return true;
					}

					@Override
					public String getErrorDescription() {
						return null;
					}

					@Override
					public int getStatusCode() {
						return statusCode;
					}

					@Override
					public Map<String, String> getResponseHeaders() {
						return headers;
					}

					@Override
					public String getResponseHeader(String headerKey) {
						return headers != null && headers.containsKey(headerKey) ? headers.get(headerKey) : null;
					}

					@Override
					public RequestInputStream getResponseBody() {
						return response;
					}

				};
				sendResponse(res);
			}
		});

		// The listener is read when each progress event fires, so one set after start still
		// receives later events.
		mRequest.setProgressListener(new VolleyResponse.ProgressListener() {
			@Override
			public void onProgressListener(int progress) {
				if (mRequestListener != null) {
					mRequestListener.onProgressListener(RequestClient.this, progress);
				}
			}
		});
	}

	/**
	 * mResponse must be stored before the queue is told, because finishRequest reads it once the
	 * queue lets delivery go ahead.
	 */
	private void sendResponse(Response response) {
		mResponse = response;
		Volley volley = Volley.instance(null);
		volley.queue().onRequestFinished(RequestClient.this);
	}

	@Override
	public void postResponseRunnable() {
		// A separate thread object from the artifact is used for delivery, because mThread already
		// carries the dispatcher.
		Thread thread = (Thread) Doraemon.getArtifact("THREAD");
		thread.addThread2Group(ThreadGroupName);
		thread.start(new Runnable() {
			public void run() {
				Volley volley = Volley.instance(null);
				volley.delivery().postResponse(mRequest, new Runnable() {
					@Override
					public void run() {
						finishRequest();
					}
				});
			}
		});
	}

	/**
	 * The receiver is skipped for cancelled requests. The body stream is closed in every case
	 * right after the receiver returns, so a receiver must finish reading inside its callback. A
	 * close failure is only logged, and the request still becomes Completed.
	 */
	private void finishRequest() {
		if (mReceiver != null && !isCancelled()) {
			mReceiver.onRequestFinsh(RequestClient.this, mResponse);
		}

		if (mResponse != null) {
			RequestInputStream stream = mResponse.getResponseBody();
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		mState = RequestState.Completed;
	}

	@Override
	public void start() {
		final Volley volley = Volley.instance(null);
		// An empty URL is reported as an error through delivery without entering the queue, so
		// mState stays Composing and no state event fires.
		if (TextUtils.isEmpty(mRequest.getUrl())) {
			volley.delivery().postError(mRequest, new VolleyError(new Exception("request url is null !")));
			return;
		}
		// The queue posts this work to its own looper and runs the command later, when a
		// concurrency slot is free. Waiting is therefore set and reported first, and Started comes
		// when the command runs.
		volley.queue().execute(this, new Runnable() {
			@Override
			public void run() {
				mThread
						.start(createDispatcher(mRequest.getUrl(), volley.network(), volley.cache(), volley.delivery()));
				mState = RequestState.Started;
				if (mRequestListener != null) {
					mRequestListener.onRequestStateListener(RequestClient.this, RequestState.Started.ordinal());
				}
			}
		});
		mState = RequestState.Waiting;
		if (mRequestListener != null) {
			mRequestListener.onRequestStateListener(RequestClient.this, RequestState.Waiting.ordinal());
		}
	}

	private Runnable createDispatcher(String url, Network network, Cache cache,
			ResponseDelivery delivery) {
		Runnable ret = null;
		if (!TextUtils.isEmpty(url)) {
			url = url.toLowerCase();

			if (url.startsWith("http://") || url.startsWith("https://")) {
				ret = new NetworkDispatcher(mRequest, RequestClient.this, network, cache, delivery);
			} else {
				ret = new LocalFileDispatcher(mRequest, delivery);
			}
		}

		return ret;
	}

	@Override
	public boolean cancel(boolean cancelByHand) {
		Volley.instance(null).queue().cancelRequest(RequestClient.this);
		mThread.cancel(cancelByHand);
		return true;
	}

	@Override
	public boolean isCancelled() {
		return mThread.isCancelled();
	}

	@Override
	public Request setRequestUrl(String url) {
		mRequest.setUrl(url);
		return this;
	}

	@Override
	public Request setRequestParam(String key, String value) {
		mRequest.addRequestParams(key, value);
		return this;
	}

	@Override
	public Request setRequestParams(Map<String, String> params) {
		mRequest.addReqeustParams(params);
		return this;
	}

	@Override
	public Request setRequestBody(byte[] body) {
		mRequest.setRequestBody(body);
		return this;
	}

	@Override
	public Request setRequestPolicy(RetryPolicy policy) {
		mRequest.setRetryPolicy(policy);
		return this;
	}

	@Override
	public boolean isCacheable() {
		return mRequest.shouldCache();
	}

	@Override
	public Request setCacheable(boolean cacheable) {
		mRequest.setShouldCache(cacheable);
		return this;
	}

	/**
	 * The priority lives on mThread, and RequestQueue's comparator reads it back through
	 * getPriority to order pending requests.
	 */
	@Override
	public Request setPriority(Priority prority) {
		mThread.setPriority(prority);
		return this;
	}

	@Override
	public Request setTag(int index, Object extraInfo) {
		mTags.put(index, extraInfo);
		return this;
	}

	@Override
	public Object getTag(int index) {
		return mTags.get(index, null);
	}

	@Override
	public void addReqest2Group(String groupName) {
		// Only while Waiting or Started does the queue know this request. In that case the queue
		// moves it and sets its group name. Otherwise the name is only stored, and the queue reads
		// it when start enqueues the request.
		if (mState.ordinal() > RequestState.Composing.ordinal() && mState.ordinal() < RequestState.Completed.ordinal()) {
			Volley.instance(null).queue().addRequest2Group(groupName, this);
		} else {
			mGroupName = groupName;
		}
	}

	@Override
	public void removeReqFromGroup(String groupName) {
		// Same state window as addReqest2Group. Inside it the queue resets the name to its default
		// group or to null.
		if (mState.ordinal() > RequestState.Composing.ordinal() && mState.ordinal() < RequestState.Completed.ordinal()) {
			Volley.instance(null).queue().removeReqeustFromGroup(this);
		} else {
			mGroupName = null;
		}
	}

	@Override
	public void cancelGroupRequest(boolean cancelByHand) {
		// Acts on the whole group this request currently belongs to, and the queue ignores a null
		// or empty name. Only this request's own thread is cancelled here.
		Volley.instance(null).queue().cancelRequestsInGroup(mGroupName, cancelByHand);
		mThread.cancel(cancelByHand);
	}

	@Override
	public void pauseGroupRequset() {
		// Pausing and resuming go through the current group name, and a null or empty name is
		// ignored by the queue.
		Volley.instance(null).queue().pauseRequestInGroup(mGroupName);
	}

	@Override
	public void resumeGroupRequest() {
		Volley.instance(null).queue().resumeRequestsInGroup(mGroupName);
	}

	@Override
	public void pauseRequset() {
		// Done by moving the request into the queue's always-paused group. resumeRequest moves it
		// back to the default group.
		Volley.instance(null).queue().pauseRequset(this);
	}

	@Override
	public void resumeRequest() {
		Volley.instance(null).queue().resumeRequest(this);
	}

	@Override
	public String getCacheKey() {
		return mRequest.getCacheKey();
	}

	@Override
	public Request setCacheKey(String key) {
		mRequest.setCacheKey(key);
		return this;
	}

	@Override
	public Request setResponseReceiver(ResponseReceiver receover) {
		mReceiver = receover;
		return this;
	}

	@Override
	public Request setRequestListener(InnerRequestListener listener) {
		mRequestListener = listener;
		return this;
	}

	@Override
	public String getRequestUrl() {
		return mRequest.getUrl();
	}

	@Override
	public Request setCacheClient(final CacheClient client) {
		if (client != null) {
			mRequest.setCacheClient(new com.alibaba.doraemon.request.CacheClient() {
				@Override
				public boolean onSaveData(Response response, Request request) {
					return client.onSaveData(response, RequestClient.this);
				}

				@Override
				public Response onReadData(Request request) {
					return client.onReadData(RequestClient.this);
				}
			});
		} else {
			mRequest.setCacheClient(null);
		}
		return this;
	}

	@Override
	public String getCurrentGroupName() {
		return mGroupName;
	}

	@Override
	public Priority getPriority() {
		return mThread.getPriority();
	}

	@Override
	public void setGropName(String gropName) {
		mGroupName = gropName;
	}

	/**
	 * Returns 0 for Composing, 1 for Waiting, 2 for Started and 3 for Completed.
	 */
	public int getState() {
		return mState.ordinal();
	}
}
