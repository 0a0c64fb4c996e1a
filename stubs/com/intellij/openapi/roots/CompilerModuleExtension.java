// Stand-in for the host platform's CompilerModuleExtension: a module's compiler output folders; the stand-in's modules have none.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CompilerModuleExtension {
  private CompilerModuleExtension() {
  }

  public static @Nullable CompilerModuleExtension getInstance(@NotNull Module module) {
    return new CompilerModuleExtension();
  }

  public VirtualFile @NotNull [] getOutputRoots(boolean includeTests) {
    return VirtualFile.EMPTY_ARRAY;
  }
}
