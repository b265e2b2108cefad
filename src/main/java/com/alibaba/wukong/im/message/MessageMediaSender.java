/*
 * Sends messages whose content holds media, uploading any local file first and replacing its path
 * with the remote URL. send routes single-media content and multi-item content to separate upload
 * methods, and each of them caches the rewritten content and then hands the message to the message
 * RPC. sendWithController uploads a single file through the message's stream controller and only
 * reports success, without sending. The cache, RPC and upload service are injected fields and must
 * be set before any call.
 */
package com.alibaba.wukong.im.message;

import android.net.Uri;
import android.util.Log;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.MessageContent;
import com.alibaba.wukong.im.message.MessageContentImpl.MediaContentImpl;
import com.alibaba.wukong.im.message.MessageContentImpl.MultiMessageContentImpl;
import com.alibaba.wukong.im.upload.UploadService;
import com.selrovel.protocol.media.MediaIdEncodingException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import unnamed.MediaUris;
import unnamed.MessageStreamController;
import unnamed.UploadListener;

public class MessageMediaSender {
    private static final String TAG = "MessageMediaSender";

    @Inject
    protected MessageCache mMessageCache;

    @Inject
    protected MessageRpc mMessageRpc;

    @Inject
    protected UploadService mUploadService;

    @Inject
    protected MessageMediaSender() {

    }

    /**
     * 发送富媒体消息
     */
    public void send(final MessageImpl message, final Callback<MessageImpl> listener) {
        // Null content is rejected with an error callback, and nothing is uploaded or sent.
        if (message.mMessageContent == null) {
            if (listener != null) {
                listener.onException("101002",
                                     "PARAMETER_ERR:  messageContent is null");
            }
            return;
        }

        if (message.mMessageContent instanceof MediaContentImpl) {
            final MediaContentImpl mediaContent = (MediaContentImpl) message.mMessageContent;
            uploadMedia(mediaContent, message, listener);
        } else if (message.mMessageContent instanceof MultiMessageContentImpl) {
            final MultiMessageContentImpl multiContent = (MultiMessageContentImpl) message.mMessageContent;
            uploadMultiMedia(multiContent, message, listener);
        }
    }

    /**
     * Does only the upload half of a send: a local file is uploaded synchronously and the returned
     * handle is attached to the controller, while a remote URL, non-media content or a missing
     * controller reports success at once. Success here means the upload finished; the message
     * itself is never passed to the RPC.
     */
    public void sendWithController(final MessageImpl message, final Callback<MessageImpl> callback) {
        MessageStreamController controller = message.mController;
        if (message.mMessageContent instanceof MediaContentImpl && controller != null) {
            final MediaContentImpl mediaContent = (MediaContentImpl) message.mMessageContent;
            if (isLocalUrl(mediaContent.mUrl)) {
                UploadListener observer = new UploadListener() {
                    @Override
                    public void onProgress(String requestId, int totalSize, int uploadSize, int progress) {
                        if (callback != null) {
                            callback.onProgress(message, progress);
                        }
                    }

                    @Override
                    public void onSuccess(String requestId, String result) {
                        // 上传成功后，更新媒体url到本地缓存
                        try {
                            // If the upload result can't be turned into a URL, the failure is only
                            // logged and the flow goes on to the cache update and the success
                            // callback.
                            mediaContent.mUrl = MediaUris.toUrl(result);
                        } catch (MediaIdEncodingException e) {
                            Log.e(TAG, "transfer mediaid to url failed");
                        }

                        String cid = message.conversation().conversationId();
                        mMessageCache.updateMessageContent(cid,
                                                           message,
                                                           mediaContent);
                        if (callback != null) {
                            callback.onSuccess(message);
                        }
                    }

                    @Override
                    public void onError(String requestId, int code, String reason) {
                        if (callback != null) {
                            callback.onException("101005", "UPLOAD_ERR");
                        }
                    }
                };
                controller.attachUpload(mUploadService.uploadFileSync(localPath(mediaContent.mUrl), observer));
            } else {
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }
        } else {
            if (callback != null) {
                callback.onSuccess(message);
            }
        }
    }

    /**
     * Uploads the file behind a local URL and sends the message only from the upload's success
     * callback, after the cached content has the remote URL; a non-local URL is sent straight
     * away. Upload errors reach the callback as an exception, and the message is not sent.
     */
    private void uploadMedia(final MediaContentImpl mediaContent,
                             final MessageImpl message, 
                             final Callback<MessageImpl> callback) {
        if (isLocalUrl(mediaContent.mUrl)) {
            UploadListener observer = new UploadListener() {
                @Override
                public void onProgress(String requestId, int totalSize, int uploadSize, int progress) {
                    if (callback != null) {
                        callback.onProgress(message, progress);
                    }
                }

                @Override
                public void onSuccess(String requestId, String result) {
                    // 上传成功后，更新媒体url到本地缓存
                    try {
                        mediaContent.mUrl = MediaUris.toUrl(result);
                    } catch (MediaIdEncodingException e) {
                        Log.e(TAG, "transfer mediaid to url failed");
                    }

                    String cid = message.conversation().conversationId();
                    mMessageCache.updateMessageContent(cid,
                                                       message,
                                                       mediaContent);
                    mMessageRpc.sendMessage(message, callback);
                }

                @Override
                public void onError(String requestId, int code, String reason) {
                    if (callback != null) {
                        callback.onException("101005",
                                             "UPLOAD_ERR");
                    }
                }
            };

            mUploadService.uploadFile(localPath(mediaContent.mUrl), observer);

        } else {
            mMessageRpc.sendMessage(message, callback);
        }
    }

    /**
     * Uploads every local media item of a multi-item message in parallel and sends the message
     * once the last upload has finished. Progress is merged by weighting each file by its share of
     * the total byte count.
     */
    private void uploadMultiMedia(final MultiMessageContentImpl multiContent,
                                  final MessageImpl message,
                                  final Callback<MessageImpl> callback) {
        // Collects only items whose file length is non-zero; File.length gives 0 for a missing
        // file, so such items are skipped along with empty ones.
        final HashMap<MediaContentImpl, Long> localMediaMap = new HashMap<MediaContentImpl, Long>();
        long totalLength = 0;
        for (MessageContent c : multiContent.contents()) {
            if (c instanceof MediaContentImpl) {
                MediaContentImpl mc = (MediaContentImpl) c;
                if (isLocalUrl(mc.mUrl)) {
                    long len = new File(localPath(mc.mUrl)).length();
                    if (len != 0) {
                        totalLength += len;
                        localMediaMap.put(mc,  len);
                    }
                }
            }
        }

        // With no bytes to upload, the message is sent directly, even if some items still hold
        // empty or missing local files.
        if (totalLength == 0) {
            mMessageRpc.sendMessage(message, callback);
        } else {
            final int totalCount = localMediaMap.size();
            // ret counts finished uploads, successful or not, and success turns false on the first
            // error; the callback that brings ret to totalCount decides the outcome.
            final AtomicInteger ret = new AtomicInteger(0);
            final AtomicBoolean success = new AtomicBoolean(true);
            final AtomicInteger totalProgress = new AtomicInteger(0);
            for (final Map.Entry<MediaContentImpl, Long> entry : localMediaMap.entrySet()) {
                final long len = entry.getValue();
                // Weight of this file in the overall progress; for example, files of 300 and 700
                // bytes get factors 0.3 and 0.7.
                final float factor = (float) len / totalLength;
                final AtomicInteger curProgress = new AtomicInteger(0);

                mUploadService.uploadFile(localPath(entry.getKey().mUrl), new UploadListener() {
                    @Override
                    public void onProgress(String requestId, int totalSize, int uploadSize, int progress) {
                        // Only forward movement is counted, so a repeated or lower progress value
                        // adds nothing. Example: a file at factor 0.3 going from 0 to 50 adds
                        // (int)(50 * 0.3) = 15 to the total.
                        int increment = progress - curProgress.intValue();
                        if (increment > 0) {
                            curProgress.set(progress);
                            if (callback != null) {
                                int p = totalProgress.addAndGet((int) (increment * factor));
                                // Truncation in each step can leave the sum short of 100, so
                                // anything from 99 up is reported as 100.
                                if (p >= 99) {
                                    p = 100;
                                }
                                callback.onProgress(message, p);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String requestId, String result) {
                        // 上传成功后，更新媒体url到本地缓存
                        try {
                            entry.getKey().mUrl = MediaUris.toUrl(result);
                        } catch (MediaIdEncodingException e) {
                            Log.e(TAG, "transfer mediaId to url failed");
                        }

                        String cid = message.conversation().conversationId();
                        // The whole multi-item content is cached each time one item finishes, so
                        // the cache holds every URL converted so far.
                        mMessageCache.updateMessageContent(cid,
                                                           message,
                                                           multiContent);
                        // Only the last upload to finish sends the message, and only if no upload
                        // failed; otherwise it reports the upload error.
                        if (ret.incrementAndGet() >= totalCount) {
                            if (success.get()) {
                                mMessageRpc.sendMessage(message, callback);
                            } else {
                                if (callback != null) {
                                    callback.onException("101005",
                                                         "UPLOAD_ERR");
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String requestId, int code, String reason) {
                        // The flag is set before the counter moves, so a success that finishes
                        // last still sees the failure.
                        success.set(false);
                        if (ret.incrementAndGet() >= totalCount) {
                            if (callback != null) {
                                callback.onException("101005",
                                                     "UPLOAD_ERR");
                            }
                        }
                    }

                });
            }
        }
    }

    private static String localPath(String url) {
        return url.startsWith("/") ? url : Uri.parse(url).getPath();
    }

    private boolean isLocalUrl(String url) {
        // Null is not local; a leading slash or a file: scheme in any letter case is.
        return url != null && (url.startsWith("/") || url.toLowerCase().startsWith("file:"));
    }
}
