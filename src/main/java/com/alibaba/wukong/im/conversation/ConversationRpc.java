/*
 * Client-side wrapper for the remote conversation service. Each public method first checks its
 * arguments; a bad argument goes straight to the callback as error code "101002", and the method
 * returns without any remote call. Otherwise the method builds an RpcCallbackHandler whose convert
 * maps the raw response to the type the caller expects, gets the IDLConversationService from
 * ServiceFactory and calls the matching operation, so results reach the listener through the
 * handler. The injected mIMContext supplies the context for building ConversationImpl objects and
 * the current user's open id, and mUserConverter turns member-role models into Member objects.
 * Both fields are set only after construction, by the injection adapter.
 */
package com.alibaba.wukong.im.conversation;

import android.text.TextUtils;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.idl.im.client.IDLConversationService;
import com.alibaba.wukong.idl.im.models.ConversationModel;
import com.alibaba.wukong.idl.im.models.CreateConversationModel;
import com.alibaba.wukong.idl.im.models.MemberRoleModel;
import com.alibaba.wukong.idl.im.models.SendMessageModel;
import com.alibaba.wukong.im.Member;
import com.alibaba.wukong.im.user.UserConverter;
import com.selrovel.idl.client.ServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import unnamed.DataUtils;
import com.alibaba.wukong.im.context.IMContext;
import unnamed.RpcCallbackHandler;

/**
 * Conversation RPC calls.
 */
@Singleton
public class ConversationRpc {

    /**
     * Empty, protected constructor; the injection adapter in this package calls it and only then
     * assigns mUserConverter and mIMContext.
     */
    @Inject
    protected ConversationRpc() {
    }

    /**
     * Passed to ConversationImpl.fromConversationModel by every list and lookup conversion, and
     * read by updateMemberExtension to get the current user's open id.
     */
    @Inject
    protected IMContext mIMContext;

    /**
     * Package-private so the injection adapter can assign it; listMembers is its only user, to
     * turn raw member-role models into Member objects.
     */
    @Inject
    UserConverter mUserConverter;

    /**
     * Fetches the newest count conversations. A count of 0 or less, for example 0, goes to
     * onException with no remote call. convert maps each returned model, in order, to a
     * ConversationImpl, so an empty response gives an empty list.
     */
    public void listNewestConversations(int count, Callback<List<ConversationImpl>> listener) {
        if (count <= 0) {
            listener.onException("101002", "PARAMETER_ERR:  count must > 0");
        } else {
            RpcCallbackHandler<List<ConversationModel>, List<ConversationImpl>> handler = new RpcCallbackHandler<List<ConversationModel>, List<ConversationImpl>>(
                    listener) {

                @Override
                public List<ConversationImpl> convert(List<ConversationModel> rpcDo) {
                    List<ConversationImpl> conversations = new ArrayList<ConversationImpl>();
                    for (ConversationModel conversationModel : rpcDo) {
                        conversations.add(ConversationImpl.fromConversationModel(conversationModel, mIMContext));
                    }

                    return conversations;
                }
            };
            IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
            service.listNewest(count, handler);
        }
    }

    /**
     * Cursor-based paging: cursor, a boxed Long, is forwarded unchanged to listConversations, and
     * count must be above 0. Each returned model becomes a ConversationImpl, in the order
     * received.
     */
    public void listConversations(Long cursor, int count, Callback<List<ConversationImpl>> listener) {
        if (count <= 0) {
            listener.onException("101002", "101002 count must > 0");
            return;
        }

        RpcCallbackHandler<List<ConversationModel>, List<ConversationImpl>> handler = new RpcCallbackHandler<List<ConversationModel>, List<ConversationImpl>>(
                listener) {

            @Override
            public List<ConversationImpl> convert(List<ConversationModel> rpcDo) {
                List<ConversationImpl> col = new ArrayList<ConversationImpl>();
                for (ConversationModel conversationModel : rpcDo) {
                    col.add(ConversationImpl.fromConversationModel(conversationModel, mIMContext));
                }

                return col;
            }
        };
        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.listConversations(cursor, count, handler);
    }

    /**
     * Same validation and conversion as listConversations, but it calls the service's listGroup
     * operation.
     */
    public void listGroupConversations(Long cursor, int count, Callback<List<ConversationImpl>> listener) {
        if (count <= 0) {
            listener.onException("101002", "101002 count must > 0");
            return;
        }

        RpcCallbackHandler<List<ConversationModel>, List<ConversationImpl>> handler = new RpcCallbackHandler<List<ConversationModel>, List<ConversationImpl>>(
                listener) {

            @Override
            public List<ConversationImpl> convert(List<ConversationModel> rpcDo) {
                List<ConversationImpl> col = new ArrayList<ConversationImpl>();
                for (ConversationModel conversationModel : rpcDo) {
                    col.add(ConversationImpl.fromConversationModel(conversationModel, mIMContext));
                }

                return col;
            }
        };
        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.listGroup(cursor, count, handler);
    }

    /**
     * TextUtils.isEmpty rejects both null and "", so only a non-empty id reaches getById; the
     * single model in the response becomes a ConversationImpl.
     */
    public void getConversationById(String conversationId, Callback<ConversationImpl> listener) {
        if (TextUtils.isEmpty(conversationId)) {
            listener.onException("101002", "101002 conversation id is empty");
            return;
        }

        RpcCallbackHandler<ConversationModel, ConversationImpl> handler = new RpcCallbackHandler<ConversationModel, ConversationImpl>(
                listener) {

            @Override
            public ConversationImpl convert(ConversationModel rpcDo) {
                return ConversationImpl.fromConversationModel(rpcDo, mIMContext);
            }
        };

        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.getById(conversationId, handler);
    }

    /**
     * The service answers only with the new conversation's id, so convert builds the local
     * ConversationImpl from the request model itself. model is final because the anonymous handler
     * reads it later, when the response arrives.
     */
    public void createConversation(final CreateConversationModel model, SendMessageModel sendMessageModel, Callback<ConversationImpl> listener) {
        if (model == null) {
            listener.onException("101002", "101002 model is null");
            return;
        }

        // A null model is rejected first, so reading model.openIds here cannot fail on the model;
        // a null or empty participant list is rejected as well.
        if (model.openIds == null || model.openIds.size() == 0) {
            listener.onException("101002", "101002 openid is empty");
            return;
        }

        RpcCallbackHandler<String, ConversationImpl> handler = new RpcCallbackHandler<String, ConversationImpl>(
                listener) {

            @Override
            public ConversationImpl convert(String rpcDo) {
                ConversationImpl co = new ConversationImpl();
                co.mCid = rpcDo;
                // openIds lists the other participants, and the creator is added on top: 3 ids
                // give a member count of 4.
                co.mTotalMemberCount = model.openIds.size() + 1; // +1 myself
                // Only an explicit type of 1 is kept as 1. A null type, or any other value such as
                // 3, becomes 2.
                co.mConversationType = (model.type != null && model.type.intValue() == 1) ? 1 : 2;
                co.mTitle = model.title;
                co.mIcon = model.icon;

                // The creation time comes from the local clock when the response is handled, not
                // from the server.
                co.mCreateAt = System.currentTimeMillis();

                co.mTag = DataUtils.longOrZero(model.tag);
                co.mExtension = model.extension;
                return co;
            }
        };
        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.create(model, sendMessageModel, handler);
    }

    /**
     * Hides one conversation. An empty or null id gets the bare code "101002" as its message, and
     * a successful call reports null.
     */
    public void hideConversation(String conversationId, Callback<Void> listener) {
        if (TextUtils.isEmpty(conversationId)) {
            listener.onException("101002", "101002");
            return;
        }

        RpcCallbackHandler<Void, Void> handler = new RpcCallbackHandler<Void, Void>(
                listener) {

            @Override
            public Void convert(Void rpcDo) {
                return null;
            }
        };
        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.hide(conversationId, handler);
    }

    /**
     * Member paging: after the id check, count is unboxed, and a value of 0 or less is rejected.
     * listener is final because handleSuccess below passes it straight to the converter.
     */
    public void listMembers(String conversationId, Integer offset, Integer count,
                            final Callback<List<Member>> listener) {
        if (TextUtils.isEmpty(conversationId)) {
            listener.onException("101002", "PARAMETER_ERR:  conversation id is empty");
            return;
        }
        if (count <= 0) {
            listener.onException("101002", "PARAMETER_ERR:  count must > 0");
            return;
        }

        RpcCallbackHandler<List<MemberRoleModel>, List<Member>> handler = new RpcCallbackHandler<List<MemberRoleModel>, List<Member>>(
                listener) {
            // Overrides the handler's success path, so the Member list comes from
            // mUserConverter.convertMembers and not from the convert method below.
            @Override
            public void handleSuccess(List<MemberRoleModel> rpcDo) {
                // the converter reports the members to the listener itself
                mUserConverter.convertMembers(rpcDo, listener);
            }

            // Returns null, because the Member list comes from handleSuccess above instead.
            @Override
            public List<Member> convert(List<MemberRoleModel> rpcDo) {
                return null;
            }
        };
        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.listMembers(conversationId, offset, count, handler);
    }

    /**
     * Adds the given open ids to the conversation, with an optional message to send along. The
     * server's Long list is passed to the listener unchanged.
     */
    public void addMembers(String conversationId, List<Long> openIds, SendMessageModel sendMessageModel, Callback<List<Long>> listener) {
        if (TextUtils.isEmpty(conversationId)) {
            listener.onException("101002", "101002 conversation id is empty");
            return;
        }
        if (openIds == null || openIds.size() == 0) {
            listener.onException("101002", "101002 openid is empty");
            return;
        }

        // Writes the conversation id into the caller's own message model, so the message goes with
        // this conversation; a null model is forwarded as null.
        if (sendMessageModel != null) {
            sendMessageModel.conversationId = conversationId;
        }

        RpcCallbackHandler<List<Long>, List<Long>> handler = new RpcCallbackHandler<List<Long>, List<Long>>(
                listener) {
            @Override
            public List<Long> convert(List<Long> rpcDo) {
                return rpcDo;
            }
        };
        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.addMembers(conversationId, openIds, sendMessageModel, handler);
    }

    /**
     * Removal works like addMembers. isCleanUp is a boxed Boolean forwarded as given, and the
     * server's id list is returned unchanged.
     */
    public void removeMembers(String conversationId, List<Long> openIds, Boolean isCleanUp,
                              SendMessageModel sendMessageModel, Callback<List<Long>> listener) {
        if (TextUtils.isEmpty(conversationId)) {
            listener.onException("101002", "101002 conversation id is empty");
            return;
        }
        if (openIds == null || openIds.size() == 0) {
            listener.onException("101002", "101002 openid is empty");
            return;
        }

        // Same stamping as in addMembers: the caller's message model gets this conversation's id.
        if (sendMessageModel != null) {
            sendMessageModel.conversationId = conversationId;
        }

        RpcCallbackHandler<List<Long>, List<Long>> handler = new RpcCallbackHandler<List<Long>, List<Long>>(
                listener) {
            @Override
            public List<Long> convert(List<Long> rpcDo) {
                return rpcDo;
            }
        };
        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.removeMembers(conversationId, openIds, isCleanUp, sendMessageModel, handler);
    }

    /**
     * Only the conversation id is checked; newTitle is forwarded even when null or empty, unlike
     * the icon in updateIcon.
     */
    public void updateTitle(String conversationId, String newTitle, SendMessageModel sendMessageModel, Callback<Void> listener) {
        if (TextUtils.isEmpty(conversationId)) {
            listener.onException("101002", "101002 conversation id is empty");
            return;
        }

        if (sendMessageModel != null) {
            sendMessageModel.conversationId = conversationId;
        }

        RpcCallbackHandler<Void, Void> handler = new RpcCallbackHandler<Void, Void>(
                listener) {

            @Override
            public Void convert(Void rpcDo) {
                return null;
            }
        };
        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.updateTitle(conversationId, newTitle, sendMessageModel, handler);
    }

    /**
     * Both the conversation id and newIcon must be non-empty, and the message model, when given,
     * is stamped with the conversation id.
     */
    public void updateIcon(String conversationId, String newIcon, SendMessageModel sendMessageModel, Callback<Void> listener) {
        if (TextUtils.isEmpty(conversationId)) {
            listener.onException("101002", "101002 conversation id is empty");
            return;
        }
        if (TextUtils.isEmpty(newIcon)) {
            listener.onException("101002", "101002 icon is empty");
            return;
        }

        if (sendMessageModel != null) {
            sendMessageModel.conversationId = conversationId;
        }

        RpcCallbackHandler<Void, Void> handler = new RpcCallbackHandler<Void, Void>(
                listener) {

            @Override
            public Void convert(Void rpcDo) {
                return null;
            }
        };
        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.updateIcon(conversationId, newIcon, sendMessageModel, handler);
    }

    /**
     * tag is a primitive long, so only the conversation id needs a check; any value, 0 included,
     * is sent.
     */
    public void updateTag(String conversationId, long tag, Callback<Void> listener) {
        if (TextUtils.isEmpty(conversationId)) {
            listener.onException("101002", "101002 conversation id is empty");
            return;
        }

        RpcCallbackHandler<Void, Void> handler = new RpcCallbackHandler<Void, Void>(
                listener) {

            @Override
            public Void convert(Void rpcDo) {
                return null;
            }
        };
        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.updateTag(conversationId, tag, handler);
    }

    /**
     * A null map is rejected, but an empty map passes and is sent as it is.
     */
    public void updateExtension(String conversationId, Map<String, String> extension, Callback<Void> listener) {
        if (TextUtils.isEmpty(conversationId)) {
            listener.onException("101002", "101002 conversation id is empty");
            return;
        }

        if (extension == null) {
            listener.onException("101002", "101002 extension is null");
            return;
        }

        RpcCallbackHandler<Void, Void> handler = new RpcCallbackHandler<Void, Void>(
                listener) {

            @Override
            public Void convert(Void rpcDo) {
                return null;
            }
        };
        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.updateExtension(conversationId, extension, handler);
    }

    /**
     * Sets extension data on the current user's own membership, not on the conversation. The
     * member list is built here from mIMContext and holds only that one user.
     */
    public void updateMemberExtension(String conversationId, Map<String, String> extension, Callback<Void> listener) {
        if (TextUtils.isEmpty(conversationId)) {
            listener.onException("101002", "101002 conversation id is empty");
            return;
        }

        if (extension == null) {
            listener.onException("101002", "101002 extension is null");
            return;
        }

        RpcCallbackHandler<Void, Void> handler = new RpcCallbackHandler<Void, Void>(
                listener) {

            @Override
            public Void convert(Void rpcDo) {
                return null;
            }
        };

        // Capacity 1, because the list holds only the current user's open id.
        List<Long> openIds = new ArrayList<Long>(1);
        openIds.add(mIMContext.getOpenId());
        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.updateMemberExtension(conversationId, openIds, extension, handler);
    }

    /**
     * Leaves the conversation. isCleanUp and the optional message model are forwarded, and the
     * model is first stamped with the conversation id.
     */
    public void quitConversation(String conversationId, Boolean isCleanUp,
                                 SendMessageModel sendMessageModel, Callback<Void> listener) {
        if (TextUtils.isEmpty(conversationId)) {
            listener.onException("101002", "101002 conversation id is empty");
            return;
        }

        if (sendMessageModel != null) {
            sendMessageModel.conversationId = conversationId;
        }

        RpcCallbackHandler<Void, Void> handler = new RpcCallbackHandler<Void, Void>(
                listener) {
            @Override
            public Void convert(Void rpcDo) {
                return null;
            }
        };
        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.quit(conversationId, isCleanUp, sendMessageModel, handler);
    }

    /**
     * status is forwarded without any range check; only the conversation id is validated.
     */
    public void updateNotificationOff(final String conversationId, int status, final Callback<Void> listener) {
        if (TextUtils.isEmpty(conversationId)) {
            listener.onException("101002", "101002 conversation id is empty");
            return;
        }

        RpcCallbackHandler<Void, Void> handler = new RpcCallbackHandler<Void, Void>(
                listener) {
            @Override
            public Void convert(Void rpcDo) {
                return null;
            }
        };

        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.updateNotificationOff(conversationId, status, handler);
    }

    /**
     * Batch hide: a null or empty id list is rejected with the bare code, but the ids inside the
     * list are not checked one by one.
     */
    public void hideConversations(List<String> conversationIds, Callback<Void> listener) {
        if (conversationIds == null || conversationIds.isEmpty()) {
            listener.onException("101002", "101002");
            return;
        }

        RpcCallbackHandler<Void, Void> handler = new RpcCallbackHandler<Void, Void>(
                listener) {

            @Override
            public Void convert(Void rpcDo) {
                return null;
            }
        };
        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.hides(conversationIds, handler);
    }

    /**
     * Pins or unpins the conversation depending on toTop; the server's Long result reaches the
     * listener unchanged.
     */
    public void setTop(String conversationId, boolean toTop, final Callback<Long> listener) {
        if (TextUtils.isEmpty(conversationId)) {
            listener.onException("101002", "101002");
            return;
        }

        RpcCallbackHandler<Long, Long> handler = new RpcCallbackHandler<Long, Long>(
                listener) {
            @Override
            public Long convert(Long rpcDo) {
                return rpcDo;
            }
        };
        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.setTop(conversationId, toTop, handler);
    }
}
