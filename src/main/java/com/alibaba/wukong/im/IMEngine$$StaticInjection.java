/*
 * Fills IMEngine's static IMPush and IMContext fields through Dagger. attach must run before
 * inject, because inject reads from the bindings that attach requests. Each static field then
 * holds whatever its binding supplies at inject time.
 */
package com.alibaba.wukong.im;

import com.alibaba.wukong.im.push.IMPush;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

import com.alibaba.wukong.im.context.IMContext;

public final class IMEngine$$StaticInjection extends StaticInjection {
  private Binding<IMPush> sIMPush;

  private Binding<IMContext> sIMContext;

  @Override public void attach(Linker linker) {
    sIMPush = (Binding<IMPush>) linker.requestBinding("com.alibaba.wukong.im.push.IMPush", IMEngine.class, getClass().getClassLoader());
    sIMContext = (Binding<IMContext>) linker.requestBinding("com.alibaba.wukong.im.context.IMContext", IMEngine.class, getClass().getClassLoader());
  }

  @Override public void inject() {
    IMEngine.sIMPush = sIMPush.get();
    IMEngine.sIMContext = sIMContext.get();
  }
}
