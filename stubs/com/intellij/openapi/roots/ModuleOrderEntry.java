// Stand-in for the host platform's ModuleOrderEntry: a dependency on another module.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;

public class ModuleOrderEntry implements ExportableOrderEntry {
  private final Module myOwner;
  private final Module myModule;
  private final DependencyScope myScope;
  private final boolean myExported;

  public ModuleOrderEntry(@NotNull Module owner, @NotNull Module module, @NotNull DependencyScope scope, boolean exported) {
    myOwner = owner;
    myModule = module;
    myScope = scope;
    myExported = exported;
  }

  public @NotNull Module getModule() {
    return myModule;
  }

  public @NotNull String getModuleName() {
    return myModule.getName();
  }

  @Override
  public @NotNull String getPresentableName() {
    return myModule.getName();
  }

  @Override
  public @NotNull Module getOwnerModule() {
    return myOwner;
  }

  @Override
  public boolean isExported() {
    return myExported;
  }

  @Override
  public @NotNull DependencyScope getScope() {
    return myScope;
  }
}
