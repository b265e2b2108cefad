package com.alibaba.wukong.im.upload;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import com.alibaba.wukong.im.context.IMContext;

/**
 * A {@code Binding<UploadService>} implementation which satisfies dependencies
 * of instances of that type and is capable of creating new instances.
 */
public final class UploadService$$InjectAdapter extends Binding<UploadService>
    implements MembersInjector<UploadService>, Provider<UploadService> {

  // Injected Fields.

  private Binding<IMContext> imContextBinding;
  private Binding<UploadDB> uploadDBBinding;

  public UploadService$$InjectAdapter() {
    // The singleton flag gives UploadService one shared instance, so its uploadingTasks map is
    // shared too.
    super("com.alibaba.wukong.im.upload.UploadService",
        "members/com.alibaba.wukong.im.upload.UploadService",
        true, UploadService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
      // Injected fields.

      imContextBinding = (Binding<IMContext>) linker.requestBinding(
              "com.alibaba.wukong.im.context.IMContext", UploadService.class,
              getClass().getClassLoader());
      // The UploadDB binding is itself singleton, so the service gets the same UploadDB instance
      // as every other user.
      uploadDBBinding = (Binding<UploadDB>) linker.requestBinding(
              "com.alibaba.wukong.im.upload.UploadDB", UploadService.class,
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

      injectMembersBindings.add(imContextBinding);
      // Both dependencies are injected fields, so they are added only to injectMembersBindings.
      injectMembersBindings.add(uploadDBBinding);
  }

  /**
   * Returns a fully injected instance of this type.
   */
  @Override
  public UploadService get() {
    // The protected UploadService constructor is reachable only because this adapter is in the
    // same package.
    UploadService result = new UploadService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying their dependencies.
   */
  @Override
  public void injectMembers(UploadService object) {
      // Injected fields.

      object.mIMContext = imContextBinding.get();
      // The field names must match the @Inject fields in UploadService.
      object.mUploadDB = uploadDBBinding.get();
  }
}
