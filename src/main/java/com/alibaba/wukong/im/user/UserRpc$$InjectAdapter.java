package com.alibaba.wukong.im.user;

import dagger.internal.Binding;

import javax.inject.Provider;

import unnamed.UserService2;

public final class UserRpc$$InjectAdapter extends Binding<UserService2> implements Provider<UserService2> {
  @Override public UserService2 get() {
    return newInstance();
  }

  public UserRpc$$InjectAdapter() {
    super("com.alibaba.wukong.im.user.UserRpc", "members/com.alibaba.wukong.im.user.UserRpc", false, UserService2.class);
  }

  public UserService2 newInstance() {
    UserService2 object = new UserService2();
    return object;
  }
}
