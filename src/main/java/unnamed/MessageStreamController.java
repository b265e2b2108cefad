package unnamed;

import com.alibaba.wukong.im.AudioStreamController;
import com.alibaba.wukong.im.message.MessageImpl;

/**
 * Stream controller of an audio message that is sent while it is recorded: holds the upload of the stream.
 */
public class MessageStreamController implements AudioStreamController {

    public boolean canceled;

    private UploadTimeout mUpload;

    public MessageStreamController(MessageImpl message) {
    }

    public void attachUpload(UploadTimeout upload) {
        mUpload = upload;
    }
}
