package com.intellij.javascript.nodejs.library.core;

import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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

  /** The core modules that code may require by name: the public ones the core library keeps and its private ones. */
  public @NotNull Collection<String> listCoreModuleNames() {
    List<String> names = new ArrayList<>();
    for (String name : NodeCoreModulesCatalog.INSTANCE.getPublicCoreModules()) {
      if (NodeCoreModulesCatalog.INSTANCE.isIncludedCoreModule(name)) {
        names.add(name);
      }
    }
    names.addAll(NodeCoreModulesCatalog.INSTANCE.getPrivateIncludedCoreModules());
    return names;
  }

  /** Whether the core library resolves through the Node.js typings (node_modules/@types) among its roots, where it has them. */
  public static boolean shouldUseNodeTypings() {
    return Registry.is("nodejs.core.library.use.node.typings", true);
  }

  /** Whether the name ({@code fs}, {@code node:fs}, deprecated {@code sys}, private {@code _stream_readable}) is a core module's. */
  public static boolean isCoreModuleName(@Nullable String name) {
    return name != null && (NodeCoreModulesCatalog.INSTANCE.isPublicCoreModule(name) ||
                            NodeCoreModulesCatalog.INSTANCE.isPrivateIncludedCoreModule(StringUtil.trimStart(name, CORE_MODULE_SCHEME)));
  }

  /**
   * Whether the file belongs to the core library: the Node.js typings at a content root of the project, or the core
   * library of the configured Node.js version.
   */
  public boolean isCoreLibraryFile(@NotNull VirtualFile file) {
    for (VirtualFile root : ProjectRootManager.getInstance(myProject).getContentRoots()) {
      VirtualFile typingsDir = root.findFileByRelativePath(NODE_TYPINGS_DIR);
      if (typingsDir != null && VfsUtilCore.isAncestor(typingsDir, file, false)) {
        return true;
      }
    }
    NodeCoreLibraryConfigurator.NodeLibraryVersion version = NodeCoreLibraryConfigurator.getConfiguredCoreLibraryVersion(myProject);
    return version != null &&
           FileUtil.isAncestor(NodeCoreLibraryConfigurator.getNodeVersionDir(version.getNodeVersion()).getPath(), file.getPath(), false);
  }

  public boolean isAssociatedWithNodeCoreLibrary(@NotNull VirtualFile file) {
    return isAssociatedWithNodeCoreLibrary(myProject, file);
  }

  public static boolean isAssociatedWithNodeCoreLibrary(@NotNull PsiFile file) {
    VirtualFile virtualFile = file.getOriginalFile().getVirtualFile();
    return virtualFile != null && isAssociatedWithNodeCoreLibrary(file.getProject(), virtualFile);
  }

  public static boolean isAssociatedWithNodeCoreLibrary(@NotNull Project project, @NotNull VirtualFile file) {
    return !project.isDisposed() && PackageJsonUtil.findUpPackageJson(file) != null;
  }
}
