// Stand-in for the host platform's ModuleOrderEntry: a dependency on another module.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds one module's dependency on another module, fixed at construction; both public constructors
 * lead to the private one, and the name-only constructor leaves the module null. Here it is a
 * class, where the platform declares ModuleOrderEntry as an interface.
 */
public class ModuleOrderEntry implements ExportableOrderEntry {
  private final Module myOwner;
  private final @Nullable Module myModule;
  private final String myModuleName;
  private final DependencyScope myScope;
  private final boolean myExported;

  public ModuleOrderEntry(@NotNull Module owner, @NotNull Module module, @NotNull DependencyScope scope, boolean exported) {
    this(owner, module, module.getName(), scope, exported);
  }

  /** A dependency on a module that is unloaded or missing: known by name only, its module is null. */
  public ModuleOrderEntry(@NotNull Module owner, @NotNull String moduleName, @NotNull DependencyScope scope, boolean exported) {
    this(owner, null, moduleName, scope, exported);
  }

  private ModuleOrderEntry(@NotNull Module owner, @Nullable Module module, @NotNull String moduleName, @NotNull DependencyScope scope, boolean exported) {
    myOwner = owner;
    myModule = module;
    myModuleName = moduleName;
    myScope = scope;
    myExported = exported;
  }

  public @Nullable Module getModule() {
    return myModule;
  }

  public @NotNull String getModuleName() {
    return myModuleName;
  }

  @Override
  public @NotNull String getPresentableName() {
    return myModuleName;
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
