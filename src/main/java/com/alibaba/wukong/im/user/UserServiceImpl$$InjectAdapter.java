/*
 * Supplies UserServiceImpl instances to a dependency-injection graph. attach resolves four
 * bindings by key through the Linker, and getDependencies reports them as member-injection
 * dependencies. get builds a new instance and fills its four fields through injectMembers. attach
 * must run before get or injectMembers, because the binding fields stay null until it does.
 */
package com.alibaba.wukong.im.user;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import com.alibaba.wukong.im.base.EventPoster;
import com.alibaba.wukong.im.context.IMContext;

/**
 * Binds {@link UserServiceImpl}'s members.
 *
 */
public final class UserServiceImpl$$InjectAdapter extends Binding<UserServiceImpl> implements MembersInjector<UserServiceImpl>, Provider<UserServiceImpl>
{
  private Binding<IMContext> imContextBinding;
  private Binding<UserRpc> userRpcBinding;
  private Binding<UserCache> userCacheBinding;
  private Binding<EventPoster> eventPosterBinding;

  public UserServiceImpl$$InjectAdapter()
  {
    // The two keys are the provide key and the members-injection key for UserServiceImpl. Each get
    // call constructs a fresh object.
    super("com.alibaba.wukong.im.user.UserServiceImpl", "members/com.alibaba.wukong.im.user.UserServiceImpl", false, UserServiceImpl.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker)
  {
    imContextBinding = (Binding<IMContext>) linker.requestBinding("com.alibaba.wukong.im.context.IMContext", UserServiceImpl.class, getClass().getClassLoader());
    userRpcBinding = (Binding<UserRpc>) linker.requestBinding("com.alibaba.wukong.im.user.UserRpc", UserServiceImpl.class, getClass().getClassLoader());
    userCacheBinding = (Binding<UserCache>) linker.requestBinding("com.alibaba.wukong.im.user.UserCache", UserServiceImpl.class, getClass().getClassLoader());
    eventPosterBinding = (Binding<EventPoster>) linker.requestBinding("com.alibaba.wukong.im.base.EventPoster", UserServiceImpl.class, getClass().getClassLoader());
  }

  /**
   * Used internally remember the bindings associated with this object.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    // These go into injectMembersBindings rather than getBindings because every dependency is a
    // field; the constructor takes no arguments.
    injectMembersBindings.add(imContextBinding);
    injectMembersBindings.add(userRpcBinding);
    injectMembersBindings.add(userCacheBinding);
    injectMembersBindings.add(eventPosterBinding);
  }

  @Override
  public UserServiceImpl get()
  {
    UserServiceImpl result = new UserServiceImpl();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(UserServiceImpl object)
  {
    // The fields are protected, so this same-package adapter can assign them directly.
    object.mIMContext = imContextBinding.get();
    object.mUserRpc = userRpcBinding.get();
    object.mUserCache = userCacheBinding.get();
    object.mEventPoster = eventPosterBinding.get();
  }
}
