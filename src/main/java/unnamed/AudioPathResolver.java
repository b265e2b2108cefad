package unnamed;

import com.selrovel.protocol.media.MediaIdEncodingException;

/**
 * 语音, 图片和头像的 media id (@xxxx) 转成可下载的地址; 已是地址的原样返回.
 */
public class AudioPathResolver {

    private static final String TAG = "AudioPathResolver";

    public static String resolve(String mediaId) {
        try {
            return MediaUris.toUrl(mediaId);
        } catch (MediaIdEncodingException e) {
            Logger.logError(TAG, "resolve:" + mediaId, e);
            return mediaId;
        }
    }
}
