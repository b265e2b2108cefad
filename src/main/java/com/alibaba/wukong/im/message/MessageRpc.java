/*
 * Client-side message RPCs. Every public method except getMessageById first checks its arguments;
 * on bad input it reports code "101002" to the callback, if there is one, and returns without a
 * request. Otherwise the method wraps the callback in an RpcCallbackHandler and makes one call on
 * a service obtained from ServiceFactory. The handler's convert turns the server model into
 * MessageImpl values, using the injected IMContext for client and open ids, ConversationCache to
 * attach conversations, and UserConverter to sync sender users. listUnreadMembers and
 * listMemberStatus override handleSuccess instead and hand the raw models to UserConverter.
 */
package com.alibaba.wukong.im.message;

import android.text.TextUtils;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.idl.im.client.IDLMessageService;
import com.alibaba.wukong.idl.im.client.IDLMessageStatusService;
import com.alibaba.wukong.idl.im.client.IDLSendService;
import com.alibaba.wukong.idl.im.models.MemberMessageStatusModel;
import com.alibaba.wukong.idl.im.models.MessageModel;
import com.alibaba.wukong.idl.im.models.OpenIdExModel;
import com.alibaba.wukong.idl.im.models.SendResultModel;
import com.alibaba.wukong.idl.im.models.SenderMessageStatusModel;
import com.alibaba.wukong.idl.im.models.UnReadMemberModel;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageReceiver;
import com.alibaba.wukong.im.UnreadMember;
import com.alibaba.wukong.im.conversation.ConversationCache;
import com.alibaba.wukong.im.conversation.ConversationImpl;
import com.alibaba.wukong.im.user.UserConverter;
import com.selrovel.idl.client.ServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import unnamed.ArgChecker;
import unnamed.DataUtils;
import com.alibaba.wukong.im.context.IMContext;
import unnamed.MessageModelConverter;
import unnamed.RpcCallbackHandler;

@Singleton
public class MessageRpc {

    /**
     * Assigned by the injection adapter after construction; convert bodies look conversations up
     * here by id to attach them to converted messages.
     */
    @Inject
    protected ConversationCache mConversationCache;

    /**
     * Supplies the client id put into send and forward requests, and the current user's open id
     * for forwarded copies.
     */
    @Inject
    protected IMContext mIMContext;

    /**
     * Package visibility is enough for the adapter in this package to assign it. It syncs sender
     * users and builds the unread-member and receiver lists.
     */
    @Inject
    UserConverter mUserConverter;

    @Inject
    protected MessageRpc() {
    }

    /**
     * On success, the same MessageImpl passed in is updated in place with the server id,
     * timestamps, SENT status and counts, and that object goes to the callback.
     */
    public void sendMessage(final MessageImpl message, final Callback<MessageImpl> callback) {
        if (message == null) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR:  message is null");
            }
            return;
        }

        RpcCallbackHandler<SendResultModel, MessageImpl> rpcCallbackHandler = new RpcCallbackHandler<SendResultModel, MessageImpl>(callback) {
            @Override
            public MessageImpl convert(SendResultModel data) {
                MessageImpl sendMessage = null;
                // A null result leaves the message untouched and gives the callback null.
                if (data != null) {
                    sendMessage = message;
                    sendMessage.mMid = DataUtils.longOrZero(data.messageId);
                    sendMessage.mCreatedAt = DataUtils.longOrZero(data.createdAt);
                    // A just-sent message starts with its last-modify time equal to its server
                    // creation time.
                    sendMessage.mLastModify = sendMessage.mCreatedAt;
                    sendMessage.mMessageStatus = Message.MessageStatus.SENT;

                    SenderMessageStatusModel senderMessageStatusModel = data.model;
                    // Read counts change only when the result carries a status model; otherwise
                    // the message keeps its previous counts.
                    if (senderMessageStatusModel != null) {
                        sendMessage.mUnreadCount = DataUtils.intOrZero(data.model.unReadCount);
                        sendMessage.mTotalCount = DataUtils.intOrZero(data.model.totalCount);
                    }
                }
                return sendMessage;
            }
        };
        // The request is built from the message plus the context's client id; the handler later
        // receives the SendResultModel.
        ServiceFactory.get(IDLSendService.class).send(MessageModelConverter.toSendModel(message,
                mIMContext.getClientId()), rpcCallbackHandler);
    }

    /**
     * Ids of zero or below are rejected before any request is made. convert passes the Void result
     * straight through to the callback.
     */
    public void removeMessage(final long messageId, final Callback<Void> callback) {
        if (messageId <= 0) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR:  invalid messageId");
            }
            return;
        }

        RpcCallbackHandler<Void, Void> rpcCallbackHandler = new RpcCallbackHandler<Void, Void>(
                callback) {
            @Override
            public Void convert(Void data) {
                return data;
            }
        };
        ServiceFactory.get(IDLMessageService.class).remove(messageId, rpcCallbackHandler);
    }

    /**
     * Neither messageId nor cid is checked here. The conversation for cid is looked up only once a
     * model arrives, and a null model yields null.
     */
    public void getMessageById(final long messageId, final String cid,
                                final Callback<MessageImpl> callback) {
        RpcCallbackHandler<MessageModel, MessageImpl> rpcCallbackHandler = new RpcCallbackHandler<MessageModel, MessageImpl>(callback) {
            @Override
            public MessageImpl convert(MessageModel data) {
                MessageImpl message = null;
                if (data != null) {
                    message = MessageModelConverter.toMessageImpl(data, mIMContext,
                            mConversationCache.getConversation(cid));
                    // sync sender user
                    if (data.baseMessage != null && data.baseMessage.openIdEx != null) {
                        // The sender is synced by open id and tag only when the model carries both
                        // a base message and its openIdEx.
                        mUserConverter.syncUser(data.baseMessage.openIdEx.openId.longValue(),
                                data.baseMessage.openIdEx.tag.longValue());
                    }
                }
                return message;
            }
        };
        ServiceFactory.get(IDLMessageService.class).getMessageById(messageId, rpcCallbackHandler);
    }

    /**
     * A null or empty list is rejected; otherwise the list is passed unchanged to updateToRead.
     */
    public void markMessagesRead(final List<Long> messageIds, final Callback<Void> callback) {
        if (messageIds == null || messageIds.isEmpty()) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR:  messageIds is null or empty");
            }
            return;
        }

        RpcCallbackHandler<Void, Void> rpcCallbackHandler = new RpcCallbackHandler<Void, Void>(callback) {
            @Override
            public Void convert(Void data) {
                return data;
            }
        };
        ServiceFactory.get(IDLMessageStatusService.class).updateToRead(messageIds,
                rpcCallbackHandler);
    }

    /**
     * convert returns null because handleSuccess is overridden. The raw models and the original
     * callback go to UserConverter.convertUnreadMembers, so the list the caller receives comes
     * from there.
     */
    public void listUnreadMembers(final long messageId, final Callback<List<UnreadMember>> callback) {
        if (messageId <= 0) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR:  invalid messageId");
            }
            return;
        }

        RpcCallbackHandler<List<UnReadMemberModel>, List<UnreadMember>> rpcCallbackHandler = new RpcCallbackHandler<List<UnReadMemberModel>, List<UnreadMember>>(
                callback) {
            @Override
            public List<UnreadMember> convert(List<UnReadMemberModel> data) {
                return null;
            }

            @Override
            public void handleSuccess(List<UnReadMemberModel> data) {
                mUserConverter.convertUnreadMembers(data, callback);
            }
        };
        ServiceFactory.get(IDLMessageService.class).listUnreadMembers(messageId, rpcCallbackHandler);
    }

    /**
     * Pages through a conversation by creation time: message is the reference point, isGreaterThan
     * picks the direction, and count is passed on unchecked.
     */
    public void listMessages(final String cid, MessageImpl message, boolean isGreaterThan, final int count,
                              final Callback<List<MessageImpl>> callback) {
        if (TextUtils.isEmpty(cid)) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR:  conversationId is empty");
            }
            return;
        }
        RpcCallbackHandler<List<MessageModel>, List<MessageImpl>> rpcCallbackHandler = new RpcCallbackHandler<List<MessageModel>, List<MessageImpl>>(callback) {
            @Override
            public List<MessageImpl> convert(List<MessageModel> data) {
                // An empty list, not null, is returned when the server sends no models; null
                // entries are skipped.
                List<MessageImpl> messages = new ArrayList<MessageImpl>();
                //collect sender user openIds for sync
                List<OpenIdExModel> userSenderExModels = new ArrayList<OpenIdExModel>();
                // The conversation is looked up once and shared by every message in the batch.
                ConversationImpl conversation = mConversationCache.getConversation(cid);
                if (data != null && !data.isEmpty()) {
                    for (MessageModel messageModel : data) {
                        if (messageModel != null) {
                            messages.add(MessageModelConverter.toMessageImpl(messageModel,
                                    mIMContext, conversation));

                            // Sender ids are collected so that all senders are synced in one
                            // syncUsers call after the loop, even when the list is empty.
                            if (messageModel.baseMessage != null
                                    && messageModel.baseMessage.openIdEx != null)
                                userSenderExModels.add(messageModel.baseMessage.openIdEx);

                        }
                    }
                }

                // extract sender user openIds and sync
                mUserConverter.syncUsers(userSenderExModels);
                return messages;
            }
        };
        // Without a reference message the bound is 0.
        long refer = message == null ? 0 : message.mCreatedAt;
        // When paging toward older messages with no usable reference time, the bound becomes the
        // largest long. For example, message null and isGreaterThan false: refer goes 0 to
        // Long.MAX_VALUE. With isGreaterThan true, refer stays 0.
        if (!isGreaterThan && refer <= 0) {
            refer = Long.MAX_VALUE;
        }
        ServiceFactory.get(IDLMessageService.class).listMessages(cid, isGreaterThan, refer, count,
                rpcCallbackHandler);
    }

    /**
     * Forwards by server id. The result is a new MessageImpl copied from the original, which
     * itself is not modified.
     */
    public void forwardMessage(final MessageImpl message, final String toConversationId,
                               final Callback<MessageImpl> callback) {
        if (message == null) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR:  forward message is null");
            }
            return;
        }

        if (TextUtils.isEmpty(toConversationId)) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR:  toConversationId is empty");
            }
            return;
        }

        // The local id is created before the call, so the request and the returned copy carry the
        // same value.
        final String localId = String.valueOf(ArgChecker.generateRandomId());
        RpcCallbackHandler<SendResultModel, MessageImpl> rpcCallbackHandler = new RpcCallbackHandler<SendResultModel, MessageImpl>(callback) {
            @Override
            public MessageImpl convert(SendResultModel data) {
                MessageImpl forwardMessage = null;
                if (data != null) {
                    forwardMessage = new MessageImpl();
                    // Content is copied from the original; then the fields below replace
                    // conversation, ids, sender, timestamps and status with those of the forwarded
                    // copy.
                    MessageModelConverter.copyMessage(message, forwardMessage, false);
                    forwardMessage.mConversation = mConversationCache.getConversation(toConversationId);
                    forwardMessage.mLocalId = localId;
                    // The copy belongs to the current user, so the sender is the context's open id
                    // and it is marked read.
                    forwardMessage.mSenderId = mIMContext.getOpenId();
                    forwardMessage.mMid = DataUtils.longOrZero(data.messageId);
                    forwardMessage.mCreatedAt = DataUtils.longOrZero(data.createdAt);
                    forwardMessage.mLastModify = forwardMessage.mCreatedAt;
                    forwardMessage.mMessageStatus = Message.MessageStatus.SENT;
                    forwardMessage.mIsRead = true;

                    SenderMessageStatusModel senderMessageStatusModel = data.model;
                    if (senderMessageStatusModel != null) {
                        // As in sendMessage, the counts are set only when a status model is
                        // present; otherwise they stay at whatever the copy holds.
                        forwardMessage.mUnreadCount = DataUtils.intOrZero(data.model.unReadCount);
                        forwardMessage.mTotalCount = DataUtils.intOrZero(data.model.totalCount);
                    }
                }
                return forwardMessage;
            }
        };
        IDLSendService sendService = ServiceFactory.get(IDLSendService.class);
        // Only the original's server id goes in the request, not its content, together with the
        // local id, target conversation and client id.
        sendService.forward(MessageModelConverter.toForwardModel(localId,
                message.mMid, toConversationId, mIMContext.getClientId()), rpcCallbackHandler);
    }

    /**
     * messageId must be positive and openIds non-empty. The id is checked first, so when both are
     * bad only the id error is reported.
     */
    public void updateMemberTag(final long messageId, final long tag, final List<Long> openIds,
            final Callback<Void> callback) {
        if (messageId <= 0) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR:  invalid messageId");
            }
            return;
        }

        if (openIds == null || openIds.isEmpty()) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR:  openIds is null or empty");
            }
            return;
        }

        RpcCallbackHandler<Void, Void> rpcCallbackHandler = new RpcCallbackHandler<Void, Void>(
                callback) {
            @Override
            public Void convert(Void data) {
                return data;
            }
        };
        ServiceFactory.get(IDLMessageService.class).updateMemberTag(openIds, messageId, tag, rpcCallbackHandler);
    }

    /**
     * The same checks as updateMemberTag apply; extension itself is passed on unchecked, null
     * included.
     */
    public void updateMemberExtension(final long messageId, final Map<String, String> extension, final List<Long> openIds,
                                 final Callback<Void> callback) {
        if (messageId <= 0) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR:  invalid messageId");
            }
            return;
        }

        if (openIds == null || openIds.isEmpty()) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR:  openIds is null or empty");
            }
            return;
        }

        RpcCallbackHandler<Void, Void> rpcCallbackHandler = new RpcCallbackHandler<Void, Void>(
                callback) {
            @Override
            public Void convert(Void data) {
                return data;
            }
        };
        ServiceFactory.get(IDLMessageService.class).updateMemberExtension(openIds, messageId, extension, rpcCallbackHandler);
    }

    /**
     * Calls the same service method as getMessageById, but it uses the caller's conversation
     * instead of a cache lookup and rejects ids of zero or below.
     */
    public void getMessageInConversation(final long messageId, final ConversationImpl conversation,
                                         final Callback<MessageImpl> callback) {
        if (messageId <= 0) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR:  invalid messageId");
            }
            return;
        }

        RpcCallbackHandler<MessageModel, MessageImpl> rpcCallbackHandler = new RpcCallbackHandler<MessageModel, MessageImpl>(callback) {
            @Override
            public MessageImpl convert(MessageModel data) {
                // A null model returns early, so no sender sync happens.
                if (data == null) {
                    return null;
                }
                //sync sender users
                if (data.baseMessage != null && data.baseMessage.openIdEx != null) {
                    // The sender is synced before conversion, under the same condition as in
                    // getMessageById.
                    mUserConverter.syncUser(data.baseMessage.openIdEx.openId.longValue(),
                            data.baseMessage.openIdEx.tag.longValue());
                }
                return MessageModelConverter.toMessageImpl(data, mIMContext, conversation);
            }
        };
        ServiceFactory.get(IDLMessageService.class).getMessageById(messageId, rpcCallbackHandler);
    }

    /**
     * Only messageId is checked; openIds is passed on as given, null included.
     */
    public void listMemberStatus(final List<Long> openIds, final long messageId, final Callback<List<MessageReceiver>> callback) {
        if (messageId <= 0) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR:  invalid messageId");
            }
            return;
        }

        RpcCallbackHandler<List<MemberMessageStatusModel>, List<MessageReceiver>> rpcCallbackHandler = new RpcCallbackHandler<List<MemberMessageStatusModel>, List<MessageReceiver>>(callback) {
            @Override
            public List<MessageReceiver> convert(List<MemberMessageStatusModel> data) {
                // As in listUnreadMembers, the result comes from handleSuccess, which gives the
                // raw status models and the callback to UserConverter.convertMessageReceivers.
                return null;
            }

            @Override
            public void handleSuccess(List<MemberMessageStatusModel> data) {
                mUserConverter.convertMessageReceivers(data, callback);
            }

        };
        ServiceFactory.get(IDLMessageService.class).listMemberStatusByMessageId(openIds,
                messageId, rpcCallbackHandler);
    }

}
