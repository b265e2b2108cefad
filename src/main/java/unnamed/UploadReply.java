/*
 * Adapts a protocol Reply to an upload listener. on casts the reply object to Response2, and
 * handleResult calls onSuccess for status OK and onError with UNKNOWN_ERROR for any other status;
 * with a null callback the response is dropped.
 */
package unnamed;

import com.selrovel.protocol.android.Reply;

public class UploadReply<T extends Uploader.UploadListener> implements Reply {

    T callback;

    public UploadReply(T callback) {
        this.callback = callback;
    }

    @Override
    public void on(Object x) {
        Response2 r = (Response2) x;
        handleResult(r);
    }

    public void handleResult(Response2 response) {
        if (callback != null) {
            switch (response.getStatus()) {
                case OK:
                    callback.onSuccess();
                    break;
                default:
                    callback.onError(UploadErrors.UNKNOWN_ERROR);
                    break;
            }
        }
    }
}
