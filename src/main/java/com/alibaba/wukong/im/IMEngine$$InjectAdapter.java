/*
 * Dagger binding that supplies IMEngine by calling its no-argument constructor; the false flag
 * marks it as not a singleton, and no fields are injected.
 */
package com.alibaba.wukong.im;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class IMEngine$$InjectAdapter extends Binding<IMEngine> implements Provider<IMEngine> {

  public IMEngine$$InjectAdapter() {
    super("com.alibaba.wukong.im.IMEngine", "members/com.alibaba.wukong.im.IMEngine", false, IMEngine.class);
  }

  @Override public IMEngine get() {
    IMEngine result = new IMEngine();
    return result;
  }
}
