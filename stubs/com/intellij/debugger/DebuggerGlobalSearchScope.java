// Stand-in for the host Java debugger's DebuggerGlobalSearchScope: the debug process's search scope, with the run configuration's module.
package com.intellij.debugger;

import com.intellij.openapi.module.Module;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DebuggerGlobalSearchScope extends GlobalSearchScope {
  private final GlobalSearchScope myDelegate;
  private final Module myModule;

  public DebuggerGlobalSearchScope(@NotNull GlobalSearchScope delegate, @Nullable Module module) {
    myDelegate = delegate;
    myModule = module;
  }

  @Override
  public boolean contains(@NotNull com.intellij.openapi.vfs.VirtualFile file) {
    return myDelegate.contains(file);
  }

  public @Nullable Module getModuleIfAny() {
    return myModule;
  }
}
