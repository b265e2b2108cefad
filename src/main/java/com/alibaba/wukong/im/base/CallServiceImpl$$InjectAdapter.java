/*
 * Dagger binding that builds CallServiceImpl and injects its IMContext field. attach resolves the
 * IMContext binding, then get constructs the object and runs injectMembers on it. The false flag
 * means each get call returns a new instance.
 */
package com.alibaba.wukong.im.base;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import com.alibaba.wukong.im.context.IMContext;

public final class CallServiceImpl$$InjectAdapter extends Binding<CallServiceImpl> implements MembersInjector<CallServiceImpl>, Provider<CallServiceImpl> {
  private Binding<IMContext> imContextBinding;

  public CallServiceImpl$$InjectAdapter() {
    super("com.alibaba.wukong.im.base.CallServiceImpl", "members/com.alibaba.wukong.im.base.CallServiceImpl", false, CallServiceImpl.class);
  }

  @Override public void attach(Linker linker) {
    imContextBinding = (Binding<IMContext>) linker.requestBinding("com.alibaba.wukong.im.context.IMContext", CallServiceImpl.class, getClass().getClassLoader());
  }

  /**
   * IMContext is listed as a members dependency rather than a constructor one, because it is set
   * on a field after construction.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(imContextBinding);
  }

  @Override public CallServiceImpl get() {
    CallServiceImpl result = new CallServiceImpl();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(CallServiceImpl object) {
    object.mImContext = imContextBinding.get();
  }
}
