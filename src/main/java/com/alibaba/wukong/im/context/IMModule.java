/*
 * Dagger 1 module that holds the Context passed in at construction and provides it under the
 * wukongim name. It hands out the AuthService and DBManager returned by their getInstance methods
 * and binds three service interfaces to their implementations as singletons. Its staticInjections
 * list makes the graph fill static @Inject fields, such as CloudSettingPref.sIMContext.
 */
package com.alibaba.wukong.im.context;

import android.content.Context;

import com.alibaba.bee.DBManager;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.im.CloudSettingService;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.MessageBuilder;
import com.alibaba.wukong.im.UserService;
import com.alibaba.wukong.im.cloud.CloudSettingPref;
import com.alibaba.wukong.im.conversation.ConversationImpl;
import com.alibaba.wukong.im.conversation.ConversationServiceImpl;
import com.alibaba.wukong.im.message.MessageBuilderImpl;
import com.alibaba.wukong.im.message.MessageImpl;
import com.alibaba.wukong.im.user.UserServiceImpl;

import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

@dagger.Module(
        injects = {AuthService.class, CloudSettingService.class, ConversationService.class, DBManager.class, MessageBuilder.class, UserService.class},
        staticInjections = {IMEngine.class, CloudSettingPref.class, ConversationImpl.class, MessageImpl.class}
)
public class IMModule {
    private Context mContext;

    public IMModule(Context context) {
        this.mContext = context;
    }

    // Not @Singleton, but it returns the same field each time.
    @Provides
    @Named("wukongim")
    Context provideContext() {
        return mContext;
    }

    // @Singleton makes the graph call this at most once per graph and reuse the result.
    @Provides
    @Singleton
    AuthService provideAuth() {
        return AuthService.getInstance();
    }

    @Provides
    @Singleton
    DBManager provideDBManager() {
        return DBManager.getInstance();
    }

    @Provides
    @Singleton
    ConversationService provideConversationService(ConversationServiceImpl impl) {
        return impl;
    }

    @Provides
    @Singleton
    MessageBuilder provideMessageBuilder(MessageBuilderImpl impl) {
        return impl;
    }

    @Provides
    @Singleton
    UserService provideUserService(UserServiceImpl impl) {
        return impl;
    }
}
