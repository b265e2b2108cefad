// The conversation part of the IM server stand-in (not shipped in the app): conversations, members, messages, read
// status and cloud settings held in memory, served as the IDLConversation, IDLSend, IDLMessage, IDLMessageStatus and
// CloudSettingI calls. Each call acts for the caller's bound user (handler.get("user")). Changes are pushed to the
// other members' connections (msg, status, convex, msgTag) and to the user's own (readstatus, conp, setting); what a
// user without a connection misses comes as one reconn push when it binds again. The stand-in resends a push until
// it is answered.
package stub.server;

import com.alibaba.wukong.idl.im.client.CloudSettingIService;
import com.alibaba.wukong.idl.im.client.IDLConversationService;
import com.alibaba.wukong.idl.im.client.IDLMessageService;
import com.alibaba.wukong.idl.im.client.IDLMessageStatusService;
import com.alibaba.wukong.idl.im.client.IDLSendService;
import com.alibaba.wukong.idl.im.models.BaseConversationModel;
import com.alibaba.wukong.idl.im.models.BaseMessageModel;
import com.alibaba.wukong.idl.im.models.CloudSettingModel;
import com.alibaba.wukong.idl.im.models.CloudSettingPushModel;
import com.alibaba.wukong.idl.im.models.ConversationInfoModel;
import com.alibaba.wukong.idl.im.models.ConversationModel;
import com.alibaba.wukong.idl.im.models.ConversationNotificationModel;
import com.alibaba.wukong.idl.im.models.ConversationPrivateModel;
import com.alibaba.wukong.idl.im.models.CreateConversationModel;
import com.alibaba.wukong.idl.im.models.DeliveryMessageReadStatusModel;
import com.alibaba.wukong.idl.im.models.DeliveryMessageStatusModel;
import com.alibaba.wukong.idl.im.models.ForwardMessageModel;
import com.alibaba.wukong.idl.im.models.MemberMessageStatusModel;
import com.alibaba.wukong.idl.im.models.MemberRoleModel;
import com.alibaba.wukong.idl.im.models.MessageModel;
import com.alibaba.wukong.idl.im.models.MessageReadStatusListModel;
import com.alibaba.wukong.idl.im.models.MessageTagNoticeModel;
import com.alibaba.wukong.idl.im.models.OpenIdExModel;
import com.alibaba.wukong.idl.im.models.ReceiverMessageStatusModel;
import com.alibaba.wukong.idl.im.models.ReconnectMessageModel;
import com.alibaba.wukong.idl.im.models.SendMessageModel;
import com.alibaba.wukong.idl.im.models.SendResultModel;
import com.alibaba.wukong.idl.im.models.SenderMessageStatusModel;
import com.alibaba.wukong.idl.im.models.UnReadMemberModel;
import com.selrovel.idl.client.RequestHandler;
import com.selrovel.pack.common.CastFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import unnamed.Request2;
import unnamed.Response2;
import unnamed.RpcError;

public class Chats implements IDLConversationService, IDLSendService, IDLMessageService, IDLMessageStatusService,
        CloudSettingIService {
    private static final int CHAT = 1;
    private static final int GROUP = 2;
    private static final int MASTER = 1;
    private static final int ORDINARY = 3;
    private static final int UNREAD = 1;
    private static final int READ = 2;

    private final ImServer server;
    // ids go on from the clock, so that a restarted stand-in gives no id that a client already holds
    private final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());
    private final Map<String, Conv> conversations = new HashMap<String, Conv>();
    private final Map<Long, Msg> messages = new HashMap<Long, Msg>();
    private final Map<Long, Long> settingVersions = new HashMap<Long, Long>();
    private final Map<Long, ReconnectMessageModel> backlog = new HashMap<Long, ReconnectMessageModel>();

    static class Conv {
        String id;
        int type;
        String title;
        String icon;
        long tag;
        long createdAt;
        long active;
        Map<String, String> extension;
        final Map<Long, Integer> members = new LinkedHashMap<Long, Integer>();
        final Map<Long, Long> sort = new HashMap<Long, Long>();
        final Map<Long, Integer> notificationOff = new HashMap<Long, Integer>();
        final Map<Long, Map<String, String>> memberExtension = new HashMap<Long, Map<String, String>>();
        final Set<Long> hidden = new HashSet<Long>();
        final List<Msg> messages = new ArrayList<Msg>();
    }

    static class Msg {
        BaseMessageModel base;
        String uuid;
        int total;
        final Set<Long> readers = new HashSet<Long>();
        final Map<Long, Long> memberTags = new HashMap<Long, Long>();
        final Map<Long, Map<String, String>> memberExtensions = new HashMap<Long, Map<String, String>>();
        final Set<Long> removedFor = new HashSet<Long>();
    }

    public Chats(ImServer server) {
        this.server = server;
    }

    /** Serves the conversation calls through the dispatcher. */
    public static Chats install(ImServer server, RpcDispatcher dispatcher) {
        final Chats chats = new Chats(server);
        dispatcher.register(IDLConversationService.class, chats);
        dispatcher.register(IDLSendService.class, chats);
        dispatcher.register(IDLMessageService.class, chats);
        dispatcher.register(IDLMessageStatusService.class, chats);
        dispatcher.register(CloudSettingIService.class, chats);
        for (String uri : new String[] {"/reg", "/subscribe"}) {
            final ImServer.Handler bind = server.handlers.get(uri);
            server.register(uri, new ImServer.Handler() {
                @Override
                public Response2 handle(ServerConnection connection, Request2 request) throws Exception {
                    Response2 response = bind.handle(connection, request);
                    if (connection.user != null) {
                        chats.reconnect(Long.parseLong(connection.user));
                    }
                    return response;
                }
            });
        }
        return chats;
    }

    // ---- conversations

    @Override
    public synchronized void create(CreateConversationModel model, SendMessageModel message,
                                    RequestHandler<String> handler) {
        handler.onSuccess(createGroup(user(handler), model, message).id);
    }

    /** A group of the user and the model's members, with its first message when there is one. */
    synchronized Conv createGroup(long me, CreateConversationModel model, SendMessageModel message) {
        Conv conv = new Conv();
        conv.id = String.valueOf(nextId.getAndIncrement());
        conv.type = GROUP;
        conv.title = model.title;
        conv.icon = model.icon;
        conv.tag = model.tag == null ? 0 : model.tag;
        conv.extension = model.extension;
        conv.createdAt = conv.active = System.currentTimeMillis();
        conv.members.put(me, MASTER);
        for (Long openId : model.openIds == null ? Collections.<Long>emptyList() : model.openIds) {
            if (openId != null && openId != me) {
                conv.members.put(openId, ORDINARY);
            }
        }
        conversations.put(conv.id, conv);
        if (message != null) {
            message.conversationId = conv.id;
            store(conv, me, message);
        }
        return conv;
    }

    @Override
    public synchronized void getById(String conversationId, RequestHandler<ConversationModel> handler) {
        long me = user(handler);
        Conv conv = member(conversationId, me, handler);
        if (conv != null) {
            handler.onSuccess(toModel(conv, me));
        }
    }

    @Override
    public void getByIdUnlimited(String conversationId, RequestHandler<ConversationModel> handler) {
        getById(conversationId, handler);
    }

    @Override
    public synchronized void listNewest(Integer maxReturnSize, RequestHandler<List<ConversationModel>> handler) {
        handler.onSuccess(list(user(handler), 0, maxReturnSize, 0));
    }

    @Override
    public synchronized void listConversations(Long since, Integer maxReturnSize,
                                               RequestHandler<List<ConversationModel>> handler) {
        handler.onSuccess(list(user(handler), since, maxReturnSize, 0));
    }

    @Override
    public synchronized void listGroup(Long since, Integer maxReturnSize,
                                       RequestHandler<List<ConversationModel>> handler) {
        handler.onSuccess(list(user(handler), since, maxReturnSize, GROUP));
    }

    @Override
    public synchronized void addMembers(String conversationId, List<Long> openIds, SendMessageModel message,
                                        RequestHandler<List<Long>> handler) {
        long me = user(handler);
        Conv conv = member(conversationId, me, handler);
        if (conv == null) {
            return;
        }
        List<Long> added = new ArrayList<Long>();
        for (Long openId : openIds) {
            if (!conv.members.containsKey(openId)) {
                conv.members.put(openId, ORDINARY);
                added.add(openId);
            }
        }
        changed(conv, me, message, null);
        handler.onSuccess(added);
    }

    @Override
    public synchronized void removeMembers(String conversationId, List<Long> includeIds, Boolean isExclude,
                                           SendMessageModel message, RequestHandler<List<Long>> handler) {
        long me = user(handler);
        Conv conv = member(conversationId, me, handler);
        if (conv == null) {
            return;
        }
        List<Long> removed = new ArrayList<Long>();
        for (Long openId : includeIds) {
            if (openId != me && conv.members.remove(openId) != null) {
                removed.add(openId);
            }
        }
        changed(conv, me, message, removed);
        handler.onSuccess(removed);
    }

    @Override
    public synchronized void quit(String conversationId, Boolean silent, SendMessageModel message,
                                  RequestHandler<Void> handler) {
        long me = user(handler);
        Conv conv = member(conversationId, me, handler);
        if (conv != null) {
            conv.members.remove(me);
            changed(conv, me, Boolean.TRUE.equals(silent) ? null : message, null);
            handler.onSuccess(null);
        }
    }

    @Override
    public synchronized void listMembers(String conversationId, Integer startIndex, Integer size,
                                         RequestHandler<List<MemberRoleModel>> handler) {
        Conv conv = member(conversationId, user(handler), handler);
        if (conv == null) {
            return;
        }
        List<MemberRoleModel> list = new ArrayList<MemberRoleModel>();
        for (Map.Entry<Long, Integer> member : conv.members.entrySet()) {
            MemberRoleModel model = new MemberRoleModel();
            model.openIdEx = openIdEx(member.getKey());
            model.role = member.getValue();
            list.add(model);
        }
        int from = Math.min(startIndex == null ? 0 : startIndex, list.size());
        handler.onSuccess(new ArrayList<MemberRoleModel>(
                list.subList(from, Math.min(list.size(), from + (size == null ? list.size() : size)))));
    }

    @Override
    public synchronized void updateTag(String conversationId, Long tag, RequestHandler<Void> handler) {
        long me = user(handler);
        Conv conv = member(conversationId, me, handler);
        if (conv != null) {
            conv.tag = tag == null ? 0 : tag;
            changed(conv, me, null, null);
            handler.onSuccess(null);
        }
    }

    @Override
    public synchronized void updateTitle(String conversationId, String title, SendMessageModel message,
                                         RequestHandler<Void> handler) {
        long me = user(handler);
        Conv conv = member(conversationId, me, handler);
        if (conv != null) {
            conv.title = title;
            changed(conv, me, message, null);
            handler.onSuccess(null);
        }
    }

    @Override
    public synchronized void updateIcon(String conversationId, String iconId, SendMessageModel message,
                                        RequestHandler<Void> handler) {
        long me = user(handler);
        Conv conv = member(conversationId, me, handler);
        if (conv != null) {
            conv.icon = iconId;
            changed(conv, me, message, null);
            handler.onSuccess(null);
        }
    }

    @Override
    public synchronized void setTop(String conversationId, Boolean isTop, RequestHandler<Long> handler) {
        long me = user(handler);
        Conv conv = member(conversationId, me, handler);
        if (conv != null) {
            long sort = Boolean.TRUE.equals(isTop) ? System.currentTimeMillis() : 0;
            conv.sort.put(me, sort);
            ConversationPrivateModel model = new ConversationPrivateModel();
            model.conversationId = conv.id;
            model.sort = sort;
            push(me, "conp", model);
            handler.onSuccess(sort);
        }
    }

    @Override
    public synchronized void updateExtension(String conversationId, Map<String, String> extension,
                                             RequestHandler<Void> handler) {
        long me = user(handler);
        Conv conv = member(conversationId, me, handler);
        if (conv != null) {
            conv.extension = extension;
            changed(conv, me, null, null);
            handler.onSuccess(null);
        }
    }

    @Override
    public synchronized void updateMemberExtension(String conversationId, List<Long> openIds,
                                                   Map<String, String> extension, RequestHandler<Void> handler) {
        Conv conv = member(conversationId, user(handler), handler);
        if (conv != null) {
            for (Long openId : openIds) {
                conv.memberExtension.put(openId, extension);
            }
            handler.onSuccess(null);
        }
    }

    @Override
    public synchronized void updateInfo(ConversationInfoModel model, RequestHandler<Void> handler) {
        long me = user(handler);
        Conv conv = member(model.conversationId, me, handler);
        if (conv != null) {
            conv.tag = model.tag == null ? conv.tag : model.tag;
            conv.extension = model.extension == null ? conv.extension : model.extension;
            changed(conv, me, null, null);
            handler.onSuccess(null);
        }
    }

    @Override
    public synchronized void updateNotificationOff(String conversationId, Integer notificationOff,
                                                   RequestHandler<Void> handler) {
        long me = user(handler);
        Conv conv = member(conversationId, me, handler);
        if (conv != null) {
            conv.notificationOff.put(me, notificationOff);
            handler.onSuccess(null);
        }
    }

    @Override
    public synchronized void hide(String conversationId, RequestHandler<Void> handler) {
        hides(Collections.singletonList(conversationId), handler);
    }

    @Override
    public synchronized void hides(List<String> conversationIds, RequestHandler<Void> handler) {
        long me = user(handler);
        for (String id : conversationIds) {
            Conv conv = conversations.get(id);
            if (conv != null) {
                conv.hidden.add(me);
            }
        }
        handler.onSuccess(null);
    }

    // ---- messages

    @Override
    public synchronized void send(SendMessageModel message, RequestHandler<SendResultModel> handler) {
        long me = user(handler);
        Conv conv = conversations.get(message.conversationId);
        if (conv == null) {
            conv = chat(message.conversationId, me);
        }
        if (conv == null || !conv.members.containsKey(me)) {
            handler.caught(new RpcError("101005", "no such conversation: " + message.conversationId), null);
            return;
        }
        for (Msg sent : conv.messages) {
            if (message.uuid != null && message.uuid.equals(sent.uuid) && openId(sent.base) == me) {
                handler.onSuccess(result(sent));
                return;
            }
        }
        handler.onSuccess(result(store(conv, me, message)));
    }

    @Override
    public synchronized void forward(ForwardMessageModel forward, RequestHandler<SendResultModel> handler) {
        long me = user(handler);
        Msg original = messages.get(forward.messageId);
        Conv conv = conversations.get(forward.toConversationId);
        if (conv == null) {
            conv = chat(forward.toConversationId, me);
        }
        if (original == null || conv == null || !conv.members.containsKey(me)) {
            handler.caught(new RpcError("101002", "cannot forward " + forward.messageId), null);
            return;
        }
        SendMessageModel copy = new SendMessageModel();
        copy.uuid = forward.uuid;
        copy.conversationId = conv.id;
        copy.type = original.base.type;
        copy.creatorType = original.base.creatorType;
        copy.content = original.base.content;
        copy.tag = original.base.tag;
        copy.extension = original.base.extension;
        handler.onSuccess(result(store(conv, me, copy)));
    }

    @Override
    public synchronized void listMessages(String conversationId, Boolean isAscending, Long timeStamp, Integer size,
                                          RequestHandler<List<MessageModel>> handler) {
        long me = user(handler);
        Conv conv = member(conversationId, me, handler);
        if (conv == null) {
            return;
        }
        boolean ascending = Boolean.TRUE.equals(isAscending);
        long ts = timeStamp == null ? (ascending ? 0 : Long.MAX_VALUE) : timeStamp;
        List<MessageModel> list = new ArrayList<MessageModel>();
        for (int i = 0; i < conv.messages.size(); i++) {
            Msg msg = conv.messages.get(ascending ? i : conv.messages.size() - 1 - i);
            long at = msg.base.createdAt;
            if (!msg.removedFor.contains(me) && (ascending ? at > ts : at < ts) && list.size() < size) {
                list.add(toModel(msg, me));
            }
        }
        handler.onSuccess(list);
    }

    @Override
    public synchronized void getMessageById(Long id, RequestHandler<MessageModel> handler) {
        long me = user(handler);
        Msg msg = message(id, me, handler);
        if (msg != null) {
            handler.onSuccess(toModel(msg, me));
        }
    }

    @Override
    public synchronized void remove(Long messageId, RequestHandler<Void> handler) {
        long me = user(handler);
        Msg msg = message(messageId, me, handler);
        if (msg != null) {
            msg.removedFor.add(me);
            handler.onSuccess(null);
        }
    }

    @Override
    public synchronized void listUnreadMembers(Long messageId, RequestHandler<List<UnReadMemberModel>> handler) {
        Msg msg = message(messageId, user(handler), handler);
        if (msg == null) {
            return;
        }
        List<UnReadMemberModel> list = new ArrayList<UnReadMemberModel>();
        for (Long member : conversations.get(msg.base.conversationId).members.keySet()) {
            if (member != openId(msg.base) && !msg.readers.contains(member)) {
                UnReadMemberModel model = new UnReadMemberModel();
                model.openIdEx = openIdEx(member);
                model.status = UNREAD;
                list.add(model);
            }
        }
        handler.onSuccess(list);
    }

    @Override
    public synchronized void listMemberStatusByMessageId(List<Long> openIds, Long messageId,
                                                         RequestHandler<List<MemberMessageStatusModel>> handler) {
        Msg msg = message(messageId, user(handler), handler);
        if (msg == null) {
            return;
        }
        List<MemberMessageStatusModel> list = new ArrayList<MemberMessageStatusModel>();
        for (Long openId : openIds) {
            MemberMessageStatusModel model = new MemberMessageStatusModel();
            model.openIdEx = openIdEx(openId);
            model.status = msg.readers.contains(openId) ? READ : UNREAD;
            model.reachStatus = 1;
            list.add(model);
        }
        handler.onSuccess(list);
    }

    @Override
    public synchronized void updateMemberTag(List<Long> openIds, Long messageId, Long tag,
                                             RequestHandler<Void> handler) {
        Msg msg = message(messageId, user(handler), handler);
        if (msg != null) {
            for (Long openId : openIds) {
                msg.memberTags.put(openId, tag);
                tagNotice(msg, openId);
            }
            handler.onSuccess(null);
        }
    }

    @Override
    public synchronized void updateMemberExtension(List<Long> openIds, Long messageId, Map<String, String> extension,
                                                   RequestHandler<Void> handler) {
        Msg msg = message(messageId, user(handler), handler);
        if (msg != null) {
            for (Long openId : openIds) {
                msg.memberExtensions.put(openId, extension);
                tagNotice(msg, openId);
            }
            handler.onSuccess(null);
        }
    }

    @Override
    public synchronized void updateToRead(List<Long> ids, RequestHandler<Void> handler) {
        long me = user(handler);
        MessageReadStatusListModel read = new MessageReadStatusListModel();
        read.readStatusList = new ArrayList<DeliveryMessageReadStatusModel>();
        for (Long id : ids) {
            Msg msg = messages.get(id);
            if (msg != null && msg.readers.add(me)) {
                DeliveryMessageReadStatusModel readStatus = new DeliveryMessageReadStatusModel();
                readStatus.conversationId = msg.base.conversationId;
                readStatus.messageId = msg.base.messageId;
                readStatus.status = toModel(msg, me).receiverMessageStatus;
                read.readStatusList.add(readStatus);
                DeliveryMessageStatusModel status = new DeliveryMessageStatusModel();
                status.conversationId = msg.base.conversationId;
                status.messageId = msg.base.messageId;
                status.uuid = msg.uuid;
                status.status = senderStatus(msg);
                push(openId(msg.base), "status", status);
            }
        }
        if (!read.readStatusList.isEmpty()) {
            push(me, "readstatus", read);
        }
        handler.onSuccess(null);
    }

    @Override
    public synchronized void updateCloudSettings(CloudSettingModel setting, RequestHandler<Long> handler) {
        long me = user(handler);
        Long version = settingVersions.get(me);
        version = version == null ? 1 : version + 1;
        settingVersions.put(me, version);
        CloudSettingPushModel model = new CloudSettingPushModel();
        model.cloudSettings = Collections.singletonList(setting);
        model.latestVersion = version;
        push(me, "setting", model);
        handler.onSuccess(version);
    }

    // ---- helpers

    private static long user(RequestHandler<?> handler) {
        Object user = handler.get("user");
        return user == null ? 0 : Long.parseLong(user.toString());
    }

    private Conv member(String conversationId, long me, RequestHandler<?> handler) {
        Conv conv = conversationId == null ? null : conversations.get(conversationId);
        if (conv == null || !conv.members.containsKey(me)) {
            handler.caught(new RpcError("101005", "no such conversation: " + conversationId), null);
            return null;
        }
        return conv;
    }

    private Msg message(Long id, long me, RequestHandler<?> handler) {
        Msg msg = id == null ? null : messages.get(id);
        if (msg == null || !conversations.get(msg.base.conversationId).members.containsKey(me)) {
            handler.caught(new RpcError("101005", "no such message: " + id), null);
            return null;
        }
        return msg;
    }

    /** A chat "a:b" is made by its first message. */
    private Conv chat(String conversationId, long me) {
        String[] ids = conversationId == null ? new String[0] : conversationId.split(":");
        if (ids.length != 2 || !(ids[0].equals(String.valueOf(me)) || ids[1].equals(String.valueOf(me)))) {
            return null;
        }
        Conv conv = new Conv();
        conv.id = conversationId;
        conv.type = CHAT;
        conv.createdAt = conv.active = System.currentTimeMillis();
        conv.members.put(Long.parseLong(ids[0]), ORDINARY);
        conv.members.put(Long.parseLong(ids[1]), ORDINARY);
        conversations.put(conv.id, conv);
        return conv;
    }

    private List<ConversationModel> list(long me, long since, Integer max, int type) {
        List<Conv> mine = new ArrayList<Conv>();
        for (Conv conv : conversations.values()) {
            if (conv.members.containsKey(me) && !conv.hidden.contains(me) && (type == 0 || conv.type == type)
                    && conv.active > since) {
                mine.add(conv);
            }
        }
        final long viewer = me;
        Collections.sort(mine, new Comparator<Conv>() {
            @Override
            public int compare(Conv a, Conv b) {
                long sortA = a.sort.containsKey(viewer) ? a.sort.get(viewer) : 0;
                long sortB = b.sort.containsKey(viewer) ? b.sort.get(viewer) : 0;
                return sortA != sortB ? Long.compare(sortB, sortA) : Long.compare(b.active, a.active);
            }
        });
        List<ConversationModel> list = new ArrayList<ConversationModel>();
        for (Conv conv : mine.subList(0, Math.min(mine.size(), max == null ? mine.size() : max))) {
            list.add(toModel(conv, me));
        }
        return list;
    }

    private Msg store(Conv conv, long sender, SendMessageModel message) {
        Msg msg = new Msg();
        msg.uuid = message.uuid;
        msg.total = conv.members.size();
        BaseMessageModel base = new BaseMessageModel();
        base.messageId = nextId.getAndIncrement();
        base.conversationId = conv.id;
        base.openIdEx = openIdEx(sender);
        base.type = message.type;
        base.creatorType = message.creatorType;
        base.content = message.content;
        base.createdAt = Math.max(System.currentTimeMillis(), conv.active + 1);
        base.tag = message.tag;
        base.extension = message.extension;
        msg.base = base;
        conv.active = base.createdAt;
        conv.hidden.clear();
        conv.messages.add(msg);
        messages.put(base.messageId, msg);
        for (Long member : conv.members.keySet()) {
            if (member != sender) {
                push(member, "msg", base);
            }
        }
        return msg;
    }

    /** Tells the members of a shared change; the removed members are told that they were kicked. */
    private void changed(Conv conv, long me, SendMessageModel message, List<Long> removed) {
        if (message != null) {
            message.conversationId = conv.id;
            store(conv, me, message);
        }
        Set<Long> told = new HashSet<Long>(conv.members.keySet());
        if (removed != null) {
            told.addAll(removed);
        }
        for (Long member : told) {
            if (member != me) {
                ConversationNotificationModel model = new ConversationNotificationModel();
                model.conversationId = conv.id;
                model.memberCount = conv.members.size();
                model.title = conv.title;
                model.icon = conv.icon;
                model.isKicked = removed != null && removed.contains(member);
                model.tag = conv.tag;
                model.extension = conv.extension;
                push(member, "convex", model);
            }
        }
    }

    private void tagNotice(Msg msg, long openId) {
        MessageTagNoticeModel model = new MessageTagNoticeModel();
        model.conversationId = msg.base.conversationId;
        model.messageId = msg.base.messageId;
        model.memberTag = msg.memberTags.get(openId);
        model.memberExtension = msg.memberExtensions.get(openId);
        push(openId, "msgTag", model);
    }

    ConversationModel toModel(Conv conv, long viewer) {
        BaseConversationModel base = new BaseConversationModel();
        base.conversationId = conv.id;
        base.type = conv.type;
        base.memberCount = conv.members.size();
        base.title = conv.title;
        base.icon = conv.icon;
        base.extension = conv.extension;
        base.createAt = conv.createdAt;
        base.memberExtension = conv.memberExtension.get(viewer);
        base.notificationOff = conv.notificationOff.containsKey(viewer) ? conv.notificationOff.get(viewer) : 0;
        base.tag = conv.tag;
        base.sort = conv.sort.containsKey(viewer) ? conv.sort.get(viewer) : 0L;
        ConversationModel model = new ConversationModel();
        model.baseConversation = base;
        model.lastMessages = new ArrayList<MessageModel>();
        for (int i = conv.messages.size() - 1; i >= 0 && model.lastMessages.isEmpty(); i--) {
            if (!conv.messages.get(i).removedFor.contains(viewer)) {
                model.lastMessages.add(toModel(conv.messages.get(i), viewer));
            }
        }
        return model;
    }

    private MessageModel toModel(Msg msg, long viewer) {
        BaseMessageModel base = new BaseMessageModel();
        base.messageId = msg.base.messageId;
        base.conversationId = msg.base.conversationId;
        base.openIdEx = msg.base.openIdEx;
        base.type = msg.base.type;
        base.creatorType = msg.base.creatorType;
        base.content = msg.base.content;
        base.createdAt = msg.base.createdAt;
        base.tag = msg.base.tag;
        base.extension = msg.base.extension;
        base.memberTag = msg.memberTags.get(viewer);
        base.memberExtension = msg.memberExtensions.get(viewer);
        MessageModel model = new MessageModel();
        model.baseMessage = base;
        model.receiverMessageStatus = new ReceiverMessageStatusModel();
        model.receiverMessageStatus.readStatus = msg.readers.contains(viewer) ? READ : UNREAD;
        model.senderMessageStatus = senderStatus(msg);
        return model;
    }

    private static SenderMessageStatusModel senderStatus(Msg msg) {
        SenderMessageStatusModel status = new SenderMessageStatusModel();
        status.totalCount = msg.total;
        status.unReadCount = Math.max(0, msg.total - 1 - msg.readers.size());
        return status;
    }

    private static SendResultModel result(Msg msg) {
        SendResultModel result = new SendResultModel();
        result.messageId = msg.base.messageId;
        result.createdAt = msg.base.createdAt;
        result.model = senderStatus(msg);
        return result;
    }

    private static long openId(BaseMessageModel base) {
        return base.openIdEx.openId;
    }

    private static OpenIdExModel openIdEx(long openId) {
        OpenIdExModel model = new OpenIdExModel();
        model.openId = openId;
        model.tag = 1L;
        return model;
    }

    /** Sends what the user missed while it had no connection. */
    synchronized void reconnect(long openId) {
        ReconnectMessageModel missed = backlog.remove(openId);
        if (missed != null) {
            push(openId, "reconn", missed);
        }
    }

    /** Keeps a change for a user without a connection, in the list of the reconn push that holds its topic. */
    private boolean keep(long openId, String topic, Object model) {
        ReconnectMessageModel missed = backlog.get(openId);
        if (missed == null) {
            missed = new ReconnectMessageModel();
            missed.messageList = new ArrayList<MessageModel>();
            missed.readList = new ArrayList<DeliveryMessageStatusModel>();
            missed.conversationList = new ArrayList<ConversationNotificationModel>();
            missed.messageTagList = new ArrayList<MessageTagNoticeModel>();
            missed.conversationPrivateList = new ArrayList<ConversationPrivateModel>();
            backlog.put(openId, missed);
        }
        if ("msg".equals(topic)) {
            missed.messageList.add(toModel(messages.get(((BaseMessageModel) model).messageId), openId));
        } else if ("status".equals(topic)) {
            missed.readList.add((DeliveryMessageStatusModel) model);
        } else if ("convex".equals(topic)) {
            missed.conversationList.add((ConversationNotificationModel) model);
        } else if ("msgTag".equals(topic)) {
            missed.messageTagList.add((MessageTagNoticeModel) model);
        } else if ("conp".equals(topic)) {
            missed.conversationPrivateList.add((ConversationPrivateModel) model);
        } else {
            return false;
        }
        return true;
    }

    private void push(long openId, String topic, Object model) {
        Set<ServerConnection> bound = server.users.get(String.valueOf(openId));
        if ((bound == null || bound.isEmpty()) && keep(openId, topic, model)) {
            return;
        }
        try {
            server.push(String.valueOf(openId), Request2.builder("/s/" + topic).addHeader("dt", "p")
                    .setBody(CastFactory.getCast("p").cast(model, true)).build());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
