package com.alibaba.wukong.im.upload;

import com.alibaba.bee.DBManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import com.alibaba.wukong.im.context.IMContext;

/**
 * A {@code Binding<UploadDB>} implementation which satisfies dependencies
 * of instances of that type and is capable of creating new instances.
 */
public final class UploadDB$$InjectAdapter extends Binding<UploadDB>
    implements MembersInjector<UploadDB>, Provider<UploadDB> {

  // Injected Fields.

  private Binding<IMContext> imContextBinding;
  private Binding<DBManager> dbManagerBinding;

  public UploadDB$$InjectAdapter() {
    // The binding is singleton, so UploadService and any other user share one UploadDB.
    super("com.alibaba.wukong.im.upload.UploadDB",
        "members/com.alibaba.wukong.im.upload.UploadDB",
        true, UploadDB.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
      // Injected fields.

      imContextBinding = (Binding<IMContext>) linker.requestBinding(
              "com.alibaba.wukong.im.context.IMContext", UploadDB.class,
              getClass().getClassLoader());
      // Bindings are requested by fully qualified class name; the string must follow a rename of
      // DBManager or IMContext.
      dbManagerBinding = (Binding<DBManager>) linker.requestBinding("com.alibaba.bee.DBManager",
              UploadDB.class, getClass().getClassLoader());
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
      // Both dependencies are field injections, so they are listed only as members bindings.
      injectMembersBindings.add(dbManagerBinding);
  }

  /**
   * Returns a fully injected instance of this type.
   */
  @Override
  public UploadDB get() {
    // The UploadDB constructor is protected. This adapter can call it only because it sits in the
    // same package.
    UploadDB result = new UploadDB();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying their dependencies.
   */
  @Override
  public void injectMembers(UploadDB object) {
      // Injected fields.

      object.mIMContext = imContextBinding.get();
      // The field names must match the @Inject fields in UploadDB.
      object.mDBManager = dbManagerBinding.get();
  }
}
