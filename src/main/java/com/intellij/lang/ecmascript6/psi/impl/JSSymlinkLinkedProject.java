/*
 * Describes a package reached through a symlink whose source lives in another directory. The
 * linked package root and the source root are kept apart, and linked files are mapped back to
 * their sources by resolving to the canonical file.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class JSSymlinkLinkedProject implements JSLinkedProject {

  private final VirtualFile myImportRoot;
  private final VirtualFile myLinkedPackage;
  private final String myPackageName;

  JSSymlinkLinkedProject(@NotNull VirtualFile sourceRoot, @NotNull VirtualFile linkedPackage, @NotNull String packageName) {
    myImportRoot = sourceRoot;
    myLinkedPackage = linkedPackage;
    myPackageName = packageName;
  }

  @Nullable
  @Override
  public VirtualFile getSourceFileByLinkedFile(@NotNull VirtualFile linkedFile) {
    return linkedFile.getCanonicalFile();
  }

  @NotNull
  @Override
  public String getPackageName() {
    return myPackageName;
  }

  /**
   * The path is built relative to the source root, not the linked package root. With source root
   * /src/pkg and package "pkg", the file /src/pkg/lib/x.js becomes "pkg/lib/x.js", and files
   * outside that root give null.
   */
  @Override
  public @Nullable String getLinkedPath(@NotNull VirtualFile sourceFile) {
    if (sourceFile.equals(getSourceRoot())) return getPackageName();

    String pathToFile = VfsUtilCore.getRelativePath(sourceFile, getSourceRoot());
    if (pathToFile == null) return null;
    return getPackageName() + "/" + pathToFile;
  }

  @NotNull
  @Override
  public VirtualFile getSourceRoot() {
    return myImportRoot;
  }

  @NotNull
  @Override
  public VirtualFile getLinkedPackageRoot() {
    return myLinkedPackage;
  }

}
