package com.intellij.javascript.nodejs;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file to be required: the file itself, the main files of the package it lies in (if any), and how it is reached.
 */
public class ForRequireModuleInfo {
  private final VirtualFile myTargetFile;
  private final NodeModuleSearchUtil.ModuleMainFiles myMainFiles;
  @NotNull
  private final ModuleType myType;

  public ForRequireModuleInfo(@NotNull VirtualFile targetFile,
                              @Nullable NodeModuleSearchUtil.ModuleMainFiles mainFiles,
                              @NotNull ModuleType type) {
    myTargetFile = targetFile;
    myMainFiles = mainFiles;
    myType = type;
  }

  @NotNull
  public VirtualFile getTargetFile() {
    return myTargetFile;
  }

  @Nullable
  public NodeModuleSearchUtil.ModuleMainFiles getMainFiles() {
    return myMainFiles;
  }

  @NotNull
  public ModuleType getType() {
    return myType;
  }
}
