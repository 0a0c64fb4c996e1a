package com.intellij.javascript.nodejs.library.core;

import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * Tells which files the Node.js core library (its globals and built-in modules) applies to: the files of a Node.js
 * package, that is, files with a package.json in their folder or one above it.
 */
public final class NodeCoreLibraryManager {

  private NodeCoreLibraryManager() {
  }

  public static boolean isAssociatedWithNodeCoreLibrary(@NotNull PsiFile file) {
    VirtualFile virtualFile = file.getOriginalFile().getVirtualFile();
    return virtualFile != null && isAssociatedWithNodeCoreLibrary(file.getProject(), virtualFile);
  }

  public static boolean isAssociatedWithNodeCoreLibrary(@NotNull Project project, @NotNull VirtualFile file) {
    return !project.isDisposed() && PackageJsonUtil.findUpPackageJson(file) != null;
  }
}
