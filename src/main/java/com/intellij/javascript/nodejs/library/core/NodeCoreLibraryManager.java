package com.intellij.javascript.nodejs.library.core;

import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells which files the Node.js core library (its globals and built-in modules) applies to: the files of a Node.js
 * package, that is, files with a package.json in their folder or one above it.
 */
@Service(Service.Level.PROJECT)
public final class NodeCoreLibraryManager {
  private static final String CORE_MODULE_SCHEME = "node:";
  private static final String NODE_TYPINGS_DIR = "node_modules/@types/node/";

  private final Project myProject;

  public NodeCoreLibraryManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull NodeCoreLibraryManager getInstance(@NotNull Project project) {
    return project.getService(NodeCoreLibraryManager.class);
  }

  /**
   * The declarations of a core module ({@code fs}, {@code node:fs}, {@code fs/promises}) in the Node.js typings
   * ({@code @types/node}) installed at a content root of the project, or null.
   */
  public @Nullable VirtualFile findCoreModuleFileByName(@NotNull String name) {
    String moduleName = StringUtil.trimStart(name, CORE_MODULE_SCHEME);
    if (moduleName.isEmpty()) {
      return null;
    }
    for (VirtualFile root : ProjectRootManager.getInstance(myProject).getContentRoots()) {
      VirtualFile file = root.findFileByRelativePath(NODE_TYPINGS_DIR + moduleName + ".d.ts");
      if (file != null && !file.isDirectory()) {
        return file;
      }
    }
    return null;
  }

  public static boolean isAssociatedWithNodeCoreLibrary(@NotNull PsiFile file) {
    VirtualFile virtualFile = file.getOriginalFile().getVirtualFile();
    return virtualFile != null && isAssociatedWithNodeCoreLibrary(file.getProject(), virtualFile);
  }

  public static boolean isAssociatedWithNodeCoreLibrary(@NotNull Project project, @NotNull VirtualFile file) {
    return !project.isDisposed() && PackageJsonUtil.findUpPackageJson(file) != null;
  }
}
