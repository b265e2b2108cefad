/*
 * Supplies UserRpc objects to the Dagger 1 graph through the no-argument constructor; nothing is
 * injected.
 */
package com.alibaba.wukong.im.user;

import dagger.internal.Binding;

import javax.inject.Provider;


public final class UserRpc$$InjectAdapter extends Binding<UserRpc> implements Provider<UserRpc> {
  @Override public UserRpc get() {
    return newInstance();
  }

  public UserRpc$$InjectAdapter() {
    // The false flag leaves the binding unscoped, so every get builds a new UserRpc.
    super("com.alibaba.wukong.im.user.UserRpc", "members/com.alibaba.wukong.im.user.UserRpc", false, UserRpc.class);
  }

  public UserRpc newInstance() {
    UserRpc object = new UserRpc();
    return object;
  }
}
