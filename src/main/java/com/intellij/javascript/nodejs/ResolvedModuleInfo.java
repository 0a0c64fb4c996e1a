package com.intellij.javascript.nodejs;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The file a required module resolved to, the root of the package it was found in (if any), and where it was found.
 */
public class ResolvedModuleInfo {
  private final VirtualFile myModuleSourceRoot;
  private final VirtualFile myModuleMainFile;
  private final ModuleType myType;

  public ResolvedModuleInfo(@Nullable VirtualFile moduleSourceRoot, @NotNull VirtualFile moduleMainFile, @NotNull ModuleType type) {
    myModuleSourceRoot = moduleSourceRoot;
    myModuleMainFile = moduleMainFile;
    myType = type;
  }

  public ResolvedModuleInfo(@NotNull VirtualFile moduleMainFile, @NotNull ModuleType type) {
    this(null, moduleMainFile, type);
  }

  public @Nullable VirtualFile getModuleSourceRoot() {
    return myModuleSourceRoot;
  }

  public @NotNull VirtualFile getModuleMainFile() {
    return myModuleMainFile;
  }

  public @NotNull ModuleType getType() {
    return myType;
  }
}
