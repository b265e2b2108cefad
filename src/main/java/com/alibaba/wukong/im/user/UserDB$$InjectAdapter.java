/*
 * Builds and fills UserDB objects for the Dagger 1 object graph. attach looks up the IMContext and
 * DBManager bindings through the Linker, and get, newInstance and injectMembers then copy their
 * values into UserDB's two injected fields. attach must run before any of those, or the binding
 * fields are still null.
 */
package com.alibaba.wukong.im.user;

import com.alibaba.bee.DBManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import com.alibaba.wukong.im.context.IMContext;

public final class UserDB$$InjectAdapter extends Binding<UserDB> implements MembersInjector<UserDB>, Provider<UserDB> {
  private Binding<IMContext> imContextBinding;
  private Binding<DBManager> dbManagerBinding;

  @Override public UserDB get() {
    return newInstance();
  }

  @Override public void injectMembers(UserDB object) {
    injectFields(object);
  }

  public UserDB$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the @Singleton on UserDB.
    super("com.alibaba.wukong.im.user.UserDB", "members/com.alibaba.wukong.im.user.UserDB", true, UserDB.class);
  }

  @Override public void attach(Linker linker) {
    this.imContextBinding = (Binding<IMContext>) linker.requestBinding("com.alibaba.wukong.im.context.IMContext", UserDB.class, getClass().getClassLoader());
    this.dbManagerBinding = (Binding<DBManager>) linker.requestBinding("com.alibaba.bee.DBManager", UserDB.class, getClass().getClassLoader());
  }

  /**
   * Both bindings go only into the members set, since UserDB's constructor takes no arguments.
   */
  @Override public void getDependencies(Set getBindings, Set injectMembersBindings) {
    injectMembersBindings.add(imContextBinding);
    injectMembersBindings.add(dbManagerBinding);
  }

  public UserDB newInstance() {
    UserDB object = new UserDB();
    injectFields(object);
    return object;
  }

  public void injectFields(UserDB object) {
    object.mIMContext = imContextBinding.get();
    object.mDBManager = dbManagerBinding.get();
  }
}
