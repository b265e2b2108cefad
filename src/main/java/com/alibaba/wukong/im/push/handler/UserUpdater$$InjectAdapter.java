package com.alibaba.wukong.im.push.handler;

import com.alibaba.wukong.im.user.UserCache;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import com.alibaba.wukong.im.base.EventPoster;
import com.alibaba.wukong.im.user.UserRpc;

/**
 * A {@code Binding<UserUpdater>} implementation which satisfies dependencies
 * of instances of that type and is capable of creating new instances.
 */
public final class UserUpdater$$InjectAdapter extends Binding<UserUpdater>
    implements MembersInjector<UserUpdater>, Provider<UserUpdater> {

  // Injected Fields.

  private Binding<UserRpc> userRpcBinding;
  private Binding<UserCache> userCacheBinding;
  private Binding<EventPoster> eventPosterBinding;

  public UserUpdater$$InjectAdapter() {
    // The third argument marks the binding as singleton, matching @Singleton on UserUpdater, so
    // the graph builds one instance.
    super("com.alibaba.wukong.im.push.handler.UserUpdater",
        "members/com.alibaba.wukong.im.push.handler.UserUpdater",
        true, UserUpdater.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
      // Injected fields.

      userRpcBinding = (Binding<UserRpc>) linker.requestBinding("com.alibaba.wukong.im.user.UserRpc",
              UserUpdater.class, getClass().getClassLoader());
      // Bindings are looked up by fully qualified class name, so renaming or moving one of these
      // types without updating the string breaks linking at run time.
      userCacheBinding = (Binding<UserCache>) linker.requestBinding(
              "com.alibaba.wukong.im.user.UserCache", UserUpdater.class, getClass().getClassLoader());
      eventPosterBinding = (Binding<EventPoster>) linker.requestBinding(
              "com.alibaba.wukong.im.base.EventPoster", UserUpdater.class,
              getClass().getClassLoader());
  }

  /**
   * Visits all the dependencies of this type with {@code get}.
   * Dependencies are required for the after-injection
   * validation to ensure that they can be satisfied.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Injected fields.

      injectMembersBindings.add(userRpcBinding);
      // All three dependencies are injected fields, so they go into injectMembersBindings; the
      // no-argument constructor adds nothing to getBindings.
      injectMembersBindings.add(userCacheBinding);
      injectMembersBindings.add(eventPosterBinding);
  }

  /**
   * Returns a fully injected instance of this type.
   */
  @Override
  public UserUpdater get() {
    // The fields stay null until injectMembers returns, so nothing may use them in the
    // constructor.
    UserUpdater result = new UserUpdater();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying their dependencies.
   */
  @Override
  public void injectMembers(UserUpdater object) {
      // Injected fields.

      object.mUserRpc = userRpcBinding.get();
      // The mUserRpc field is package-private, so this adapter must stay in the same package as
      // UserUpdater.
      object.mUserCache = userCacheBinding.get();
      object.mEventPoster = eventPosterBinding.get();
  }
}
