/*
 * Builds the session list shown by MainFragment. For each conversation it picks one message whose
 * tag() is 1, gathers these with offline messages into one list, orders the list by latest
 * conversation activity and passes the whole list to the fragment on each change. Conversations
 * that ConversationUnreadManager reports as older than one day are dropped from the list, removed
 * from the IM service and deleted from the local database. handledConversationIds is shared by
 * loading, receiving and adding, so each conversation is requested or inserted by those paths only
 * once per controller. Several paths drop a null entry at the head of messages before inserting
 * there.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Message;
import com.selrovel.halo.client.IDLHaloBizService;
import com.selrovel.idl.client.ServiceFactory;
import com.sytefen.fragment.MainFragment;
import com.sytefen.model.HaloMessageImpl;
import com.sytefen.sender.OfflineManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SessionController {
    private static final String TAG = "SessionController";
    private Context context;
    private MainFragment fragment;
    /**
     * Ids hidden in the latest filterHidden pass. deleteHiddenFromDb reads them later, and they
     * are cleared when the IM service confirms removal.
     */
    private List<String> hiddenConversationIds = new ArrayList<>();
    /**
     * The same list object is passed to the fragment on every refresh.
     */
    private ArrayList<Message> messages = new ArrayList<>();
    /**
     * Conversation ids already requested or inserted. The list is never cleared, so a conversation
     * whose fetch failed is not requested again by this controller.
     */
    private ArrayList<String> handledConversationIds = new ArrayList<>();
    private AppComponent dbManager;

    public SessionController(Context mContext, MainFragment msgFragment, AppComponent appComponent) {
        context = mContext;
        fragment = msgFragment;
        dbManager = appComponent;
    }

    public void loadConversations(List<Conversation> conversations) {
        if (conversations != null) {
            conversations = filterHidden(conversations);
            Logger.logDebug(TAG, "session_list:" + conversations.size());
            if (conversations.size() == 0) {
                fragment.refreshMessages(messages);
            } else {
                for (final Conversation conversation : conversations) {
                    if (conversation != null && !handledConversationIds.contains(conversation.conversationId())) {
                        // Marked before the async request, so a repeated call made before the
                        // reply arrives does not request the conversation again.
                        handledConversationIds.add(conversation.conversationId());
                        // Fetches the first page of up to 50 messages. The first one with tag() 1
                        // becomes the entry shown for the conversation.
                        conversation.listNextMessages(null, 50, new Callback<List<Message>>() {
                            @Override
                            public void onSuccess(List<Message> argVar) {
                                if (argVar != null && argVar.size() > 0) {
                                    Message message = null;
                                    for (Message msg : argVar) {
                                        if (msg.tag() == 1) {
                                            message = msg;
                                            break;
                                        }
                                    }
                                    // If no such message exists or it is already listed, the
                                    // previous page is searched instead. An empty first page ends
                                    // here with no fallback.
                                    if (message != null && !messages.contains(message)) {
                                        messages.add(message);
                                        sortMessages();
                                        refreshList();
                                    } else {
                                        conversation.listPreviousMessages(null, 50, new Callback<List<Message>>() {
                                            @Override
                                            public void onSuccess(List<Message> argVar) {
                                                Message message = null;
                                                for (Message msg : argVar) {
                                                    if (msg.tag() == 1) {
                                                        message = msg;
                                                        break;
                                                    }
                                                }
                                                // Added without the contains check used on the first
                                                // page.
                                                if (message != null) {
                                                    messages.add(message);
                                                    sortMessages();
                                                    refreshList();
                                                }
                                            }

                                            @Override
                                            public void onException(String s, String s1) {
                                                // Failures are only logged, and the id stays marked
                                                // as handled.
                                                Logger.logDebug(TAG, "Second code:" + s + "|reason:" + s1);
                                            }

                                            @Override
                                            public void onProgress(List<Message> messages, int i) {
                                            }
                                        });
                                    }
                                }
                            }

                            @Override
                            public void onException(String s, String s1) {
                                Logger.logDebug(TAG, "First code:" + s + "|reason:" + s1);
                            }

                            @Override
                            public void onProgress(List<Message> messages, int i) {
                            }
                        });
                    }
                }
            }
        }
    }

    public void loadOfflineMessages() {
        ArrayList<Message> offLineMessages = OfflineManager.getInstance(context).getOfflineMessage();
        if (offLineMessages != null && offLineMessages.size() > 0) {
            messages.addAll(offLineMessages);
        }
        // Sorts and refreshes even when there are no offline messages, so the age filter in
        // sortMessages also runs on the current list.
        sortMessages();
        refreshList();
    }

    public synchronized void sortMessages() {
        Logger.logDebug(TAG, "sort befort:" + messages);
        if (messages.size() != 0) {
            // Only a null at the head is dropped.
            if (messages.get(0) == null) {
                messages.remove(0);
            }
            Iterator<Message> iterator = messages.iterator();
            while (iterator.hasNext()) {
                Message message = iterator.next();
                // Removes entries whose conversation is older than one day. Entries with no
                // conversation stay in the list.
                if (message.conversation() != null && ConversationUnreadManager.isOlderThanOneDay(context, message.conversation())) {
                    iterator.remove();
                }
            }
            // Orders newest first by the conversation's latest message time, or by its creation
            // time when it has no latest message. With times 200 and 100, compare(100, 200)
            // returns 1, so the 200 entry goes first. Null entries and entries without a
            // conversation sort before all others.
            Collections.sort(messages, new Comparator<Message>() {
                @Override
                public int compare(Message lhs, Message rhs) {
                    int rst = -1;
                    if (lhs == null || lhs.conversation() == null) {
                        return rst;
                    }
                    if (rhs == null || rhs.conversation() == null) {
                        return 1;
                    }
                    long lCreatedAt;
                    if (lhs.conversation().latestMessage() == null) {
                        lCreatedAt = lhs.conversation().createdAt();
                    } else {
                        lCreatedAt = lhs.conversation().latestMessage().createdAt();
                    }
                    long rCreatedAt;
                    if (rhs.conversation().latestMessage() == null) {
                        rCreatedAt = rhs.conversation().createdAt();
                    } else {
                        rCreatedAt = rhs.conversation().latestMessage().createdAt();
                    }
                    if (lCreatedAt < rCreatedAt) {
                        rst = 1;
                    } else if (lCreatedAt == rCreatedAt) {
                        rst = 0;
                    }
                    return rst;
                }
            });
            Logger.logDebug(TAG, "sort after:" + messages);
        }
    }

    public void refreshList() {
        Logger.logDebug(TAG, "messageList:" + messages.size());
        fragment.refreshMessages(messages);
    }

    /**
     * conversations must be non-null. Each new conversation with a non-empty id is marked handled,
     * reported to the biz service if its tag() is 1000 or more, and has its first tag-1 message
     * put at the head without sorting. Each null, empty-id or already handled entry triggers its
     * own sort and refresh.
     */
    public void receiveConversations(List<Conversation> conversations) {
        for (final Conversation conversation : conversations) {
            if (conversation != null && !TextUtils.isEmpty(conversation.conversationId())
                    && !handledConversationIds.contains(conversation.conversationId())) {
                handledConversationIds.add(conversation.conversationId());
                if (conversation.tag() >= 1000) {
                    IDLHaloBizService bizService = ServiceFactory.get(IDLHaloBizService.class);
                    // The result is only logged, on success or failure.
                    bizService.receivedSystemConversation(conversation.conversationId(), new MainThreadCallback<Void>() {
                        @Override
                        public void onResult(Void aVoid) {
                            Logger.logDebug(TAG, "receivedSystemConversation:success");
                        }

                        @Override
                        public void onFailure(String s, String s1, Throwable throwable) {
                            Logger.logDebug(TAG, "exception code:" + s + "reason:" + s1);
                        }
                    });
                }
                conversation.listNextMessages(null, 50, new Callback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> argVar) {
                        if (argVar != null && argVar.size() > 0) {
                            Message message = null;
                            for (Message msg : argVar) {
                                if (msg.tag() == 1) {
                                    message = msg;
                                    break;
                                }
                            }
                            if (message != null) {
                                if (messages.size() > 0 && messages.get(0) == null) {
                                    messages.remove(0);
                                }
                                // Inserted at the head rather than sorted in, treating a received
                                // conversation as the newest.
                                messages.add(0, message);
                                fragment.refreshMessages(messages);
                            }
                        }
                    }

                    @Override
                    public void onException(String arg0, String arg1) {

                    }

                    @Override
                    public void onProgress(List<Message> list, int progress) {
                    }
                });
            } else {
                sortMessages();
                fragment.refreshMessages(messages);
            }
        }
    }

    /**
     * receive a new message can be displayed at session list
     */
    public void addConversation(Conversation conversation) {
        // Runs even when the conversation is null or already handled.
        fragment.clearCapturedImage();
        if (conversation != null && !handledConversationIds.contains(conversation.conversationId())) {
            handledConversationIds.add(conversation.conversationId());
            // Uses the conversation's latest message whatever its tag, unlike the tag-1 search in
            // the load paths.
            Message message = conversation.latestMessage();
            if (messages.size() > 0 && messages.get(0) == null) {
                messages.remove(0);
            }
            messages.add(0, message);
            fragment.refreshMessages(messages);
        }
    }

    public void addOfflineMessage(OfflineMessageModel model) {
        if (model == null) {
            return;
        }
        fragment.clearCapturedImage();
        HaloMessageImpl message = new HaloMessageImpl();
        // A nonzero id means OfflineManager already holds this model, so its resend state is
        // cleared and the list stays unchanged. Otherwise the new id from addOffline is the only
        // field set on the new message before it goes to the head.
        long messageId = OfflineManager.getInstance(context).isRepeat(model);
        if (messageId != 0) {
            OfflineManager.getInstance(context).clearResend(messageId);
        } else {
            messageId = OfflineManager.getInstance(context).addOffline(model);
            message.setMessageId(messageId);
            if (messages.size() > 0 && messages.get(0) == null) {
                messages.remove(0);
            }
            messages.add(0, message);
            fragment.refreshMessages(messages);
        }
    }

    /**
     * removes conversations that should be hidden from the list and hides them
     */
    public List<Conversation> filterHidden(List<Conversation> sessionList) {
        if (sessionList == null) {
            return null;
        }
        // Resets the shared list on each pass. The caller's list is changed in place.
        hiddenConversationIds.clear();
        for (int i = 0; i < sessionList.size(); i++) {
            Conversation conversation = sessionList.get(i);
            if (conversation != null) {
                if (ConversationUnreadManager.isOlderThanOneDay(context, conversation)) {
                    sessionList.remove(i);
                    // Steps back after a removal so the element shifted into slot i is checked.
                    // Removing A from [A, B] leaves i at 0 for B.
                    i--;
                    hiddenConversationIds.add(conversation.conversationId());
                }
            }
        }
        if (hiddenConversationIds.size() > 0) {
            // Passes the field itself, which hideConversations reads again through
            // deleteHiddenFromDb.
            hideConversations(hiddenConversationIds);
        }
        return sessionList;
    }

    /**
     * removes the given conversations from the IM service and the local database
     */
    public void hideConversations(List<String> ids) {
        if (ids != null && ids.size() > 0) {
            ConversationService conversationService = IMEngine.getIMService(ConversationService.class);
            // Removes the conversations from the IM service asynchronously. The success callback
            // clears hiddenConversationIds, and errors are ignored.
            conversationService.removeConversations(new Callback<Void>() {
                @Override
                public void onSuccess(Void argVar) {
                    hiddenConversationIds.clear();
                    Logger.logDebug(TAG, "conversation hide success");
                }

                @Override
                public void onException(String s, String s1) {

                }

                @Override
                public void onProgress(Void aVoid, int i) {
                }
            }, ids.toArray(new String[ids.size()]));
            // Runs right after the request is issued, without waiting for its callback. It deletes
            // rows for hiddenConversationIds, not for the ids argument.
            deleteHiddenFromDb();
        }
    }

    private void deleteHiddenFromDb() {
        if (hiddenConversationIds != null && hiddenConversationIds.size() > 0) {
            for (String id : hiddenConversationIds) {
                dbManager.deleteConversation(id);
            }
        }
    }

    /**
     * Removes every entry with this id. len and i both step back so the shifted element is checked
     * and the loop bound tracks the shrinking list. For ids [5, 5, 7] and messageId 5, index 0 is
     * removed twice, len drops to 1 and 7 stays.
     */
    public void removeMessage(long messageId) {
        int len = messages.size();
        for (int i = 0; i < len; i++) {
            if (messages.get(i).messageId() == messageId) {
                messages.remove(i);
                len--;
                i--;
            }
        }
        // Refreshes even when nothing matched.
        refreshList();
    }


}
