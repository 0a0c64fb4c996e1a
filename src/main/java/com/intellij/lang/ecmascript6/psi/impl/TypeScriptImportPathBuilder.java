/*
 * Builds TypeScript import paths for files reached through a linked package by pairing the
 * imported file's source root with its tsconfig output directory. getLinkedProject starts from the
 * base linked project and, for files that are not declaration files, reads the importing file's
 * tsconfig and finds its source root through detectRootDir. It then wraps the linked package in a
 * TypeScriptSymlinkLinkedProject that maps that root onto the out directory. detectRootDir prefers
 * an explicit rootDir, then the config directory, and otherwise a cached common ancestor of the
 * config's root files.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.javascript.config.JSFileImports;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptImportPathBuilder extends JSImportPathBuilder {

  public TypeScriptImportPathBuilder(@NotNull JSImportPathConfiguration configuration) {
    super(configuration);
  }

  @Override
  protected @Nullable JSLinkedProject getLinkedProject(@NotNull VirtualFile referencedRoot,
                                                       @Nullable VirtualFile placePackageJson,
                                                       @Nullable String importPackageName) {
    // A null package name yields no linked project, before the base lookup even runs.
    if (importPackageName == null) return null;
    JSLinkedProject linkedProject = super.getLinkedProject(referencedRoot, placePackageJson, importPackageName);
    // Declaration files get the base linked project unchanged; the source-to-output mapping below
    // is applied only to other files.
    if (TypeScriptUtil.isDefinitionFile(myFileToImport)) {
      return linkedProject;
    }
    VirtualFile linkedPackage = linkedProject != null ? linkedProject.getLinkedPackageRoot() : null;
    if (linkedPackage == null) {
      return null;
    }
    TypeScriptConfig config = TypeScriptConfigUtil.getConfigForFile(myProject, myFileToImport);
    if (config == null) return null;
    VirtualFile configDirectory = config.getConfigDirectory();
    // The file must lie strictly inside its config directory; a file equal to the directory is
    // rejected.
    if (!VfsUtilCore.isAncestor(configDirectory, myFileToImport, true)) return null;
    VirtualFile sourceRoot = getSourceRoot(config, myFileToImport);
    if (sourceRoot == null) return null;
    VirtualFile outDirectory = config.getEffectiveOutDirectory();
    // When output and sources share a directory, the referenced root is passed as both source root
    // and out dir, so linked paths follow the source layout directly.
    if (outDirectory.equals(sourceRoot)) {
      return new TypeScriptSymlinkLinkedProject(referencedRoot, linkedPackage, referencedRoot, referencedRoot, importPackageName);
    }
    // The non-strict check also accepts an out directory equal to the referenced root.
    if (!VfsUtilCore.isAncestor(referencedRoot, outDirectory, false)) return null;
    return new TypeScriptSymlinkLinkedProject(referencedRoot, linkedPackage, sourceRoot, outDirectory, importPackageName);
  }

  /**
   * Returns the detected root only when it strictly contains the file, so a root that does not
   * cover the file yields null.
   */
  private @Nullable VirtualFile getSourceRoot(@NotNull TypeScriptConfig importFileConfig, @NotNull VirtualFile fileToImport) {
    VirtualFile rootDir = detectRootDir(myProject, importFileConfig);
    return VfsUtilCore.isAncestor(rootDir, fileToImport, true) ? rootDir : null;
  }

  /**
   * Declaration files are ignored. One remaining file gives its parent directory and several give
   * their common ancestor, for example cfg/src/a.ts and cfg/src/lib/b.ts give cfg/src. A null
   * result or one outside configDir falls back to configDir.
   */
  private static @NotNull VirtualFile getCommonGraphAncestor(@NotNull VirtualFile configDir, @NotNull Set<VirtualFile> nodes) {
    List<VirtualFile> realFiles = ContainerUtil.filter(nodes, node -> !TypeScriptUtil.isDefinitionFile(node));
    VirtualFile ancestor = realFiles.size() == 1 ? realFiles.get(0).getParent() : VfsUtil.getCommonAncestor(realFiles);
    return ancestor != null && VfsUtilCore.isAncestor(configDir, ancestor, false) ? ancestor : configDir;
  }

  private static @Nullable VirtualFile getDefaultRoot(@NotNull TypeScriptConfig importFileConfig) {
    // An explicit rootDir always wins.
    VirtualFile rootDir = importFileConfig.getRootDirFile();
    if (rootDir != null) return rootDir;
    VirtualFile configDir = importFileConfig.getConfigDirectory();
    // a non-composite config with an explicit out directory has no default root
    boolean isCompositeWithoutOut = importFileConfig.getOutDirectory() == null || importFileConfig.isComposite();
    // A null return makes detectRootDir derive the root from the config's file graph.
    if (!isCompositeWithoutOut) {
      return null;
    }
    return configDir;
  }

  public static @NotNull VirtualFile detectRootDir(@NotNull Project project, @NotNull TypeScriptConfig importFileConfig) {
    VirtualFile root = getDefaultRoot(importFileConfig);
    if (root != null) return root;
    VirtualFile file = importFileConfig.getConfigFile();
    // The derived root is cached on the config object and recomputed when the config's
    // dependencies or the VFS structure change; configs that cannot hold user data fall back to
    // the config directory.
    if (importFileConfig instanceof UserDataHolder data) {
      return CachedValuesManager.getManager(project).getCachedValue(data, () -> {
        JSFileImports structure = importFileConfig.getConfigImportResolveStructure();
        Set<VirtualFile> roots = structure.getRootFiles();
        // The config file's own directory bounds the ancestor, so the root never lies outside it.
        VirtualFile ancestor = getCommonGraphAncestor(file.getParent(), roots);
        Collection<Object> dependencies = new ArrayList<>(importFileConfig.getDependencies());
        dependencies.add(VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS);
        return CachedValueProvider.Result.create(ancestor, dependencies);
      });
    }
    return importFileConfig.getConfigDirectory();
  }
}
