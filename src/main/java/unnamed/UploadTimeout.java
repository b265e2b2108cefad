/*
 * Holds an uploader and its stream listener so the stream can be committed later, passing a fixed
 * 30000 and that listener.
 */
package unnamed;

public class UploadTimeout {
    private Uploader uploader = null;
    private Uploader.StreamListener listener = null;

    public UploadTimeout(Uploader uploader, Uploader.StreamListener listener) {
        this.uploader = uploader;
        this.listener = listener;
    }

    public void startTimeout() {
        if (uploader != null) {
            uploader.commitStream(30000L, listener);
        }
    }
}
