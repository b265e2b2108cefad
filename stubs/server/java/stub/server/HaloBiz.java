// The Halo business calls of the IM server stand-in (not shipped in the app), served as IDLHaloBizService through
// the Adaptor: a topic (createEvent) becomes a group of the sender and the selected people (the app names them by
// mobile) with the topic as its first message, which carries the topic's extra and location arguments; feedbacks,
// SMS notices and the system conversation marks are written to the log.
package stub.server;

import com.alibaba.wukong.idl.im.models.AudioContentModel;
import com.alibaba.wukong.idl.im.models.ContentModel;
import com.alibaba.wukong.idl.im.models.CreateConversationModel;
import com.alibaba.wukong.idl.im.models.PhotoContentModel;
import com.alibaba.wukong.idl.im.models.SendMessageModel;
import com.selrovel.halo.client.IDLHaloBizService;
import com.alibaba.wukong.idl.user.client.UserIService;
import com.selrovel.idl.client.RequestHandler;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import unnamed.CreateEventResult;
import unnamed.EventModel;
import unnamed.UserFeedbackModel;
import unnamed.VersionResult;

public class HaloBiz implements IDLHaloBizService {
    private final Chats chats;
    private final PrintStream log;
    private RpcDispatcher dispatcher;

    public HaloBiz(Chats chats, PrintStream log) {
        this.chats = chats;
        this.log = log;
    }

    public static HaloBiz install(RpcDispatcher dispatcher, Chats chats, PrintStream log) {
        HaloBiz biz = new HaloBiz(chats, log);
        biz.dispatcher = dispatcher;
        dispatcher.register(IDLHaloBizService.class, biz);
        return biz;
    }

    @Override
    public void newUserLogined(RequestHandler<Void> callback) {
        log.println("halo: user " + callback.get("user") + " signed in for the first time");
        callback.onSuccess(null);
    }

    @Override
    public void createEvent(EventModel event, RequestHandler<CreateEventResult> callback) {
        createEvent2(event, callback);
    }

    @Override
    public void createEvent2(EventModel event, RequestHandler<CreateEventResult> callback) {
        long me = Long.parseLong(String.valueOf(callback.get("user")));
        CreateConversationModel group = new CreateConversationModel();
        group.openIds = new ArrayList<Long>();
        for (String person : event.selectedPeople == null ? new ArrayList<String>() : event.selectedPeople) {
            group.openIds.add(((Accounts) dispatcher.service(UserIService.class)).accountOf(person));
        }
        group.extension = event.locationArgs;
        SendMessageModel topic = new SendMessageModel();
        topic.uuid = UUID.randomUUID().toString();
        topic.type = 1;
        topic.creatorType = 1;
        topic.tag = 1L; // the app lists a conversation by its topic, the message of tag 1
        topic.extension = new HashMap<String, String>(); // the app reads the location off the topic message
        if (event.extraArgs != null) {
            topic.extension.putAll(event.extraArgs);
        }
        if (event.locationArgs != null) {
            topic.extension.putAll(event.locationArgs);
        }
        topic.content = new ContentModel();
        if (event.content != null) {
            topic.content.contentType = event.content.type;
            if (event.content.audioContent != null) {
                topic.content.audioContent = new AudioContentModel();
                topic.content.audioContent.mediaId = event.content.audioContent.mediaId;
                topic.content.audioContent.duration = event.content.audioContent.duration;
            }
            if (event.content.photoContent != null) {
                topic.content.photoContent = new PhotoContentModel();
                topic.content.photoContent.mediaId = event.content.photoContent.mediaId;
                topic.content.photoContent.picSize = event.content.photoContent.fileSize;
                topic.content.photoContent.type = event.content.photoContent.mediaType;
            }
        }
        Chats.Conv conv = chats.createGroup(me, group, topic);
        CreateEventResult result = new CreateEventResult();
        result.conversation = chats.toModel(conv, me).baseConversation;
        result.message = conv.messages.get(0).base;
        callback.onSuccess(result);
    }

    @Override
    public void checkVersion(Integer versionCode, String channel, RequestHandler<VersionResult> rh) {
        rh.onSuccess(new VersionResult());
    }

    @Override
    public void serverTime(RequestHandler<Long> stamp) {
        stamp.onSuccess(System.currentTimeMillis());
    }

    @Override
    public void receivedSystemConversation(String v, RequestHandler<Void> rh) {
        log.println("halo: user " + rh.get("user") + " received the system conversation " + v);
        rh.onSuccess(null);
    }

    @Override
    public void notifyUnactiveUsersBySMS(List<Long> uids, String keyword, Long bizEventId,
                                         RequestHandler<Void> callback) {
        log.println("halo: SMS to " + uids + " about topic " + bizEventId + ": " + keyword);
        callback.onSuccess(null);
    }

    @Override
    public void addUserFeedback(UserFeedbackModel userFeedback, RequestHandler<Void> rh) {
        log.println("halo: feedback of " + rh.get("user") + " (" + userFeedback.deviceInfo + "): "
                + userFeedback.content);
        rh.onSuccess(null);
    }

    @Override
    public void repliedToSystemConversation(String v, Long eventId, RequestHandler<Void> rh) {
        log.println("halo: user " + rh.get("user") + " replied to the system conversation " + v + " of " + eventId);
        rh.onSuccess(null);
    }
}
