/*
 * Holds one injected handler for each push topic, together with the topic strings those handlers
 * register under. IMPush$$InjectAdapter builds it and then fills every @Inject field, and
 * @Singleton keeps one instance per graph.
 */
package com.alibaba.wukong.im.push;

import com.alibaba.wukong.im.push.handler.CloudSettingHandler;
import com.alibaba.wukong.im.push.handler.CommonNotifyHandler;
import com.alibaba.wukong.im.push.handler.ConversationNotifyHandler;
import com.alibaba.wukong.im.push.handler.ConversationPrivateHandler;
import com.alibaba.wukong.im.push.handler.MessageHandler;
import com.alibaba.wukong.im.push.handler.MessagePrivateTagHandler;
import com.alibaba.wukong.im.push.handler.MessageReceiverStatusHandler;
import com.alibaba.wukong.im.push.handler.MessageSenderStatusHandler;
import com.alibaba.wukong.im.push.handler.ReconnectHandler;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class IMPush {
    /**
     * The handlers shown pass the same literals to their superclass constructor rather than these
     * constants, for example CloudSettingHandler uses "setting" (SETTING) and
     * ConversationNotifyHandler uses "convex" (CONVERSATION). Changing a constant here therefore
     * does not change what a handler registers under.
     */
    public static final String MESSAGE = "msg";
    public static final String STATUS = "status";
    public static final String RECONNECT = "reconn";
    public static final String CONVERSATION = "convex";
    public static final String NOTICE = "notice";
    public static final String MESSAGE_TAG = "msgTag";
    public static final String SETTING = "setting";
    public static final String READ_STATUS = "readstatus";
    public static final String CONVERSATION_PRIVATE = "conp";

    // handlers
    @Inject
    protected MessageHandler mMessageHandler;
    @Inject
    protected ReconnectHandler mReconnectHandler;
    @Inject
    protected MessageSenderStatusHandler mMessageSenderStatusHandler;
    @Inject
    protected ConversationNotifyHandler mConversationNotifyHandler;
    @Inject
    protected CommonNotifyHandler mCommonNotifyHandler;
    @Inject
    protected MessagePrivateTagHandler messagePrivateTagHandler;
    @Inject
    protected CloudSettingHandler mCloudSettingHandler;
    @Inject
    protected MessageReceiverStatusHandler mMessageReceiverStatusHandler;
    @Inject
    protected ConversationPrivateHandler mConversationPrivateHandler;

    /**
     * Protected, so the adapter in this package or a subclass can create it; every handler field
     * stays null until injectMembers runs.
     */
    protected IMPush() {

    }
}
