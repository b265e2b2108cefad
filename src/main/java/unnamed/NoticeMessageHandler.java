/*
 * Push handler for notice lists on the topic passed to its constructor; handle logs each notice as
 * debug text, skips a null model or list, and never uses the responder.
 */
package unnamed;

import com.alibaba.wukong.idl.im.models.NoticeListModel;
import com.alibaba.wukong.idl.im.models.NoticeModel;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

public class NoticeMessageHandler extends ReceiverMessageHandler<NoticeListModel> {

    private static final String TAG = NoticeMessageHandler.class.getSimpleName();

    public NoticeMessageHandler(String topic) {
        super(topic);
    }

    @Override
    public void handle(NoticeListModel model, ReceiverMessageHandler.Responder ackCallback) {
        if (model != null && model.noticeModels != null) {
            for (NoticeModel noticeModel : model.noticeModels) {
                Logger.logDebug(TAG, noticeModel.toString());
            }
        }
    }
}
