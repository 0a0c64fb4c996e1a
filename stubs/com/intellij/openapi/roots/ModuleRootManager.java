// Stand-in for the host platform's ModuleRootManager: a module's content roots, here those of its project.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public final class ModuleRootManager {
  private final Module myModule;

  private ModuleRootManager(@NotNull Module module) {
    myModule = module;
  }

  public static @NotNull ModuleRootManager getInstance(@NotNull Module module) {
    return new ModuleRootManager(module);
  }

  /** A model of the module's roots to change and commit. */
  public @NotNull ModifiableRootModel getModifiableModel() {
    return new ModifiableRootModel(myModule);
  }

  public VirtualFile @NotNull [] getContentRoots() {
    return ProjectRootManager.getInstance(myModule.getProject()).getContentRoots();
  }

  public OrderEntry @NotNull [] getOrderEntries() {
    return myModule.getDependencies().toArray(new OrderEntry[0]);
  }

  public com.intellij.openapi.module.Module @NotNull [] getDependencies() {
    return myModule.getDependencies().stream()
      .filter(entry -> entry instanceof ModuleOrderEntry)
      .map(entry -> ((ModuleOrderEntry)entry).getModule())
      .filter(java.util.Objects::nonNull)
      .toArray(com.intellij.openapi.module.Module[]::new);
  }

  /** The module's source roots: the stand-in's modules mark none of their own. */
  public VirtualFile @NotNull [] getSourceRoots() {
    return VirtualFile.EMPTY_ARRAY;
  }

  /** Source roots of a kind (Java resources, ...): the stand-in's modules mark no source roots of their own. */
  public @NotNull java.util.List<VirtualFile> getSourceRoots(@NotNull org.jetbrains.jps.model.module.JpsModuleSourceRootType<?> rootType) {
    return java.util.List.of();
  }

  /** No SDK is configured for modules in the stand-in host. */
  public @org.jetbrains.annotations.Nullable com.intellij.openapi.projectRoots.Sdk getSdk() {
    return null;
  }
}
