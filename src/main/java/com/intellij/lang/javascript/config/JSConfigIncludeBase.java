/*
 * Base class for include rules tied to one config directory. Subclasses decide membership through
 * accept. The root scope is the project's all-scope narrowed by that predicate. By default there
 * are no additional root files. Equality and hashing look only at the runtime class and the config
 * directory.
 */
package com.intellij.lang.javascript.config;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class JSConfigIncludeBase implements JSFileInclude {
  @NotNull
  protected final VirtualFile myConfigDirectory;

  /**
   * The directory is read once here, and equals and hashCode depend on this captured value.
   */
  public JSConfigIncludeBase(@NotNull JSConfig config) {
    myConfigDirectory = config.getConfigDirectory();
  }

  @Override
  public @NotNull GlobalSearchScope getRootScope(@NotNull Project project) {
    return getScope(project);
  }

  @Override
  public @NotNull Set<VirtualFile> getAdditionalRootFiles(@NotNull Project project) {
    return Collections.emptySet();
  }

  @NotNull
  private GlobalSearchScope getScope(@NotNull Project project) {
    // A new scope is built on each call. accept is consulted only for files the all-scope already
    // contains, so the subclass never sees files outside the project.
    return new DelegatingGlobalSearchScope(GlobalSearchScope.allScope(project)) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        if (!super.contains(file)) {
          return false;
        }
        return JSConfigIncludeBase.this.accept(file);
      }
    };
  }

  @Override
  public abstract boolean accept(@NotNull VirtualFile file);

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Because the runtime class is compared, instances of different subclasses are never equal,
    // even when they share a directory.
    if (o == null || getClass() != o.getClass()) return false;
    JSConfigIncludeBase base = (JSConfigIncludeBase)o;
    return myConfigDirectory.equals(base.myConfigDirectory);
  }

  @Override
  public int hashCode() {
    return myConfigDirectory.hashCode();
  }
}
