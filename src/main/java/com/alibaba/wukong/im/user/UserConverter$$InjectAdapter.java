/*
 * Dagger 1 binding that creates UserConverter objects and fills their three injected fields. The
 * linker first calls attach, which looks up the bindings for UserRpc, UserCache and EventPoster by
 * key. After that, get builds a new instance and injectMembers copies each dependency into it.
 */
package com.alibaba.wukong.im.user;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import com.alibaba.wukong.im.base.EventPoster;

/**
 * A {@code Binding} for {@code com.alibaba.wukong.im.user.UserConverter}.
 */
@SuppressWarnings("unchecked")
public final class UserConverter$$InjectAdapter extends Binding<UserConverter> implements Provider<UserConverter>, MembersInjector<UserConverter> {
  private Binding<UserRpc> userRpcBinding;
  private Binding<UserCache> userCacheBinding;
  private Binding<EventPoster> eventPosterBinding;

  public UserConverter$$InjectAdapter() {
    // Arguments are the provide key, the members key, a false singleton flag (so every get call
    // builds a new object) and the class that requires it.
    super("com.alibaba.wukong.im.user.UserConverter", "members/com.alibaba.wukong.im.user.UserConverter", false, UserConverter.class);
  }

  @Override
  public void attach(Linker linker) {
    // Must run before get or injectMembers, because both read these binding fields.
    userRpcBinding = (Binding<UserRpc>) linker.requestBinding("com.alibaba.wukong.im.user.UserRpc", UserConverter.class, getClass().getClassLoader());
    userCacheBinding = (Binding<UserCache>) linker.requestBinding("com.alibaba.wukong.im.user.UserCache", UserConverter.class, getClass().getClassLoader());
    eventPosterBinding = (Binding<EventPoster>) linker.requestBinding("com.alibaba.wukong.im.base.EventPoster", UserConverter.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into the members-injection set and none into getBindings, because the
    // no-argument constructor has no dependencies.
    injectMembersBindings.add(userRpcBinding);
    injectMembersBindings.add(userCacheBinding);
    injectMembersBindings.add(eventPosterBinding);
  }

  @Override
  public UserConverter get() {
    UserConverter result = new UserConverter();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(UserConverter object) {
    object.mUserRpc = userRpcBinding.get();
    object.mUserCache = userCacheBinding.get();
    object.mEventPoster = eventPosterBinding.get();
  }

}
