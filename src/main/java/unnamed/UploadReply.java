package unnamed;

import com.selrovel.protocol.android.Reply;

public class UploadReply implements Reply {

    Uploader.UploadListener callback;

    public UploadReply(Uploader.UploadListener callback) {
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
