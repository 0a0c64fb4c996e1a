/*
 * Immutable record of a completion candidate module: its name, type and optional file or
 * directory. It can render that location as an absolute system-dependent path, or as a path
 * relative to the directory of the file asking for completion.
 */
package com.intellij.javascript.nodejs;

import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompletionModuleInfo {
  public static final CompletionModuleInfo[] EMPTY = new CompletionModuleInfo[0];

  private final String myName;
  private final VirtualFile myVirtualFile;
  @NotNull
  private final ModuleType myType;

  public CompletionModuleInfo(@NotNull String name, @Nullable VirtualFile fileOrDir, @NotNull ModuleType type) {
    myName = name;
    myVirtualFile = fileOrDir;
    myType = type;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @Nullable
  public VirtualFile getVirtualFile() {
    return myVirtualFile;
  }

  @NotNull
  public ModuleType getType() {
    return myType;
  }

  @Nullable
  public String getAbsolutePath() {
    // With no file behind the module there is no path, and getPresentablePath also yields null.
    if (myVirtualFile == null) {
      return null;
    }
    return myVirtualFile.getPath();
  }

  @Nullable
  public String getPresentablePath(@Nullable VirtualFile requester) {
    String path = getAbsolutePath();
    if (path == null) {
      return null;
    }
    String systemDependentAbsolutePath = FileUtil.toSystemDependentName(path);
    // GLOBAL_FOLDER modules, and calls without a requester or whose requester has no parent, keep
    // the absolute path. Otherwise, for example, /p/node_modules/x requested from /p/src/a.js is
    // shown relative to /p/src, as ../node_modules/x with a slash separator.
    if (requester != null && myType != ModuleType.GLOBAL_FOLDER) {
      VirtualFile parent = requester.getParent();
      if (parent != null) {
        String systemDependentDirPath = FileUtil.toSystemDependentName(parent.getPath());
        return FileUtil.getRelativePath(systemDependentDirPath, systemDependentAbsolutePath, File.separatorChar);
      }
    }
    return systemDependentAbsolutePath;
  }
}
