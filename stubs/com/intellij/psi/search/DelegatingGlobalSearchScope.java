// Stand-in for the host platform's DelegatingGlobalSearchScope: a scope that answers as the scope it wraps unless a subclass narrows it.
package com.intellij.psi.search;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Unlike the platform class, whose equals and hashCode compare the wrapped scope, this stub keeps
 * object identity.
 */
public class DelegatingGlobalSearchScope extends GlobalSearchScope {
  protected final GlobalSearchScope myBaseScope;

  public DelegatingGlobalSearchScope(@NotNull GlobalSearchScope baseScope) {
    myBaseScope = baseScope;
  }

  public @NotNull GlobalSearchScope getDelegate() {
    return myBaseScope;
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    return myBaseScope.contains(file);
  }

  @Override
  public boolean isSearchInModuleContent(@NotNull Module aModule) {
    return myBaseScope.isSearchInModuleContent(aModule);
  }

  @Override
  public boolean isSearchInLibraries() {
    return myBaseScope.isSearchInLibraries();
  }

  @Override
  public @Nullable Project getProject() {
    return myBaseScope.getProject();
  }
}
