/*
 * Detail-list row for a conversation's member list; it keeps the conversation id unchanged and
 * reports MEMBERS_LIST_TYPE.
 */
package unnamed;

public class MembersListModel extends ListItemModel {

    private final String conversationId;

    public MembersListModel(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }

    @Override
    public int getType() {
        return ListItemModel.MEMBERS_LIST_TYPE;
    }
}
