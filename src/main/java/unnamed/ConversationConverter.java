/*
 * Builds a conversation object from a conversation model and a message model by copying each field
 * across through setters, then attaches the message as the conversation's last message. Neither
 * model may be null, since their fields are read directly.
 */
package unnamed;

import com.alibaba.wukong.idl.im.models.BaseConversationModel;
import com.alibaba.wukong.idl.im.models.BaseMessageModel;
import com.alibaba.wukong.im.Conversation;
import com.sytefen.model.HaloConversationImpl;
import com.sytefen.model.HaloMessageImpl;

public class ConversationConverter {

    public static Conversation toConversation(BaseConversationModel model, BaseMessageModel messageModel, long createdAt) {
        final HaloConversationImpl target = new HaloConversationImpl();

        target.setConversationId(model.conversationId);
        target.setType(model.type);
        target.setMemberCount(model.memberCount);
        target.setTitle(model.title);
        target.setIcon(model.icon);
        target.setExtension(model.extension);
        target.setCreateAt(model.createAt);

        final HaloMessageImpl lastMessage = new HaloMessageImpl();
        lastMessage.setMessageId(messageModel.messageId);
        lastMessage.setOpenIdEx(messageModel.openIdEx);
        lastMessage.setType(messageModel.type);
        lastMessage.setCreatorType(messageModel.creatorType);
        lastMessage.setContent(messageModel.content);
        lastMessage.setTag(messageModel.tag);
        lastMessage.setExtension(messageModel.extension);
        // The message timestamp comes from the createdAt argument, not from the message model, and
        // is written straight to the field instead of through a setter.
        lastMessage.mCreatedAt = createdAt;
        lastMessage.setMemberExtension(messageModel.memberExtension);

        // Both links are set, so code holding either object can reach the other.
        target.setLastMessage(lastMessage);
        lastMessage.setConversation(target);

        return target;
    }
}
