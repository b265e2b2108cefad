/*
 * Dependency-injection adapter that builds UserCache instances. Its attach step resolves the
 * Context binding qualified as "wukongim" and the UserDB binding, and it must run before get or
 * injectMembers use them. It then calls the constructor with the Context and fills the mUserDB
 * field afterwards, so the database is never available inside the UserCache constructor.
 */
package com.alibaba.wukong.im.user;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.MembersInjector} implementation for {@link UserCache}.
 */
public final class UserCache$$InjectAdapter extends Binding<UserCache> implements Provider<UserCache>, MembersInjector<UserCache> {
  private Binding<Context> contextBinding;
  private Binding<UserDB> userDBBinding;
  
  public UserCache$$InjectAdapter() {
    super("com.alibaba.wukong.im.user.UserCache", "members/com.alibaba.wukong.im.user.UserCache", true, UserCache.class);
  }
  
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key string carries the Named qualifier, so only the Context bound under "wukongim"
    // satisfies this request.
    contextBinding = (Binding<Context>) linker.requestBinding("@javax.inject.Named(value=wukongim)/android.content.Context", UserCache.class, getClass().getClassLoader());
    userDBBinding = (Binding<UserDB>) linker.requestBinding("com.alibaba.wukong.im.user.UserDB", UserCache.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Context is listed as a construction dependency and UserDB as a member dependency, matching
    // how get and injectMembers use them.
    getBindings.add(contextBinding);
    injectMembersBindings.add(userDBBinding);
  }

  @Override
  public UserCache get() {
    // Construction comes first and field injection second, so mUserDB is null until injectMembers
    // returns.
    UserCache result = new UserCache(contextBinding.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(UserCache object) {
    object.mUserDB = userDBBinding.get();
  }
}
