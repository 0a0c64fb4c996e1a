/*
 * Describes a package that is its own source. One root acts as both source root and linked package
 * root, and each linked file maps to itself.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Links package to project.
 */
public class JSReferenceProject implements JSLinkedProject {

  private final VirtualFile myRoot;
  private final String myPackageName;

  public JSReferenceProject(VirtualFile root, @NotNull String packageName) {
    myRoot = root;
    myPackageName = packageName;
  }

  @Nullable
  @Override
  public VirtualFile getSourceFileByLinkedFile(@NotNull VirtualFile linkedFile) {
    return linkedFile;
  }

  @NotNull
  @Override
  public String getPackageName() {
    return myPackageName;
  }

  /**
   * Maps a file under the root to an import path. The root itself yields the package name, a file
   * at root/src/a.ts in package "lib" yields "lib/src/a.ts", and a file outside the root yields
   * null.
   */
  @Override
  public String getLinkedPath(@NotNull VirtualFile sourceFile) {
    if (sourceFile.equals(getSourceRoot())) return getPackageName();

    String pathToFile = VfsUtilCore.getRelativePath(sourceFile, getSourceRoot());
    if (pathToFile == null) return null;
    return getPackageName() + "/" + pathToFile;
  }

  @NotNull
  @Override
  public VirtualFile getLinkedPackageRoot() {
    return myRoot;
  }

  @NotNull
  @Override
  public VirtualFile getSourceRoot() {
    return myRoot;
  }
}
