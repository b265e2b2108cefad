package unnamed;

import com.alibaba.wukong.idl.im.models.BaseConversationModel;
import com.alibaba.wukong.idl.im.models.BaseMessageModel;

/** The conversation made for a topic and its first message. */
public final class CreateEventResult implements Decodable {
    @FieldIndex(index = 1)
    public BaseConversationModel conversation;
    @FieldIndex(index = 2)
    public BaseMessageModel message;

    @Override
    public void decode(int index, Object value) {
        switch (index) {
            case 1:
                this.conversation = (BaseConversationModel) value;
                break;
            case 2:
                this.message = (BaseMessageModel) value;
                break;
            default:
                break;
        }
    }
}
