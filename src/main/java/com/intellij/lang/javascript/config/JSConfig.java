/*
 * Describes one project configuration: its root directories, module path substitutions, optional
 * base URL, config directory, and the include and import-resolution objects that import graphs are
 * built from. The default methods derive their results from the abstract ones.
 */
package com.intellij.lang.javascript.config;

import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;

import java.util.Collection;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
 * tsconfig.json and jsconfig.json
 */
public interface JSConfig {

  /**
   * Root directory items that are no longer valid are dropped before mapping to virtual files.
   * Collecting into an unmodifiable set merges duplicate directories and keeps callers from
   * changing the result.
   */
  default @NotNull Collection<VirtualFile> getRootDirsFiles() {
    return
      getRootDirs().stream().filter(el -> el.isValid()).map(el -> el.getVirtualFile()).collect(Collectors.toUnmodifiableSet());
  }

  @NotNull
  Collection<PsiFileSystemItem> getRootDirs();

  @NotNull
  JSFileImportsResolver getImportResolver();

  @NotNull
  JSImportResolveContext getResolveContext();

  @NotNull
  JSFileInclude getInclude();

  @NotNull
  Collection<JSModulePathSubstitution> getPaths();

  /**
   * Unless an implementation overrides this, mappings are rooted at the config directory.
   */
  default @NotNull VirtualFile getMappingRoot() {
    return getConfigDirectory();
  }

  @NotNull
  JSFileImports getConfigImportResolveStructure();

  @Nullable
  VirtualFile getBaseUrl();

  @NotNull
  VirtualFile getConfigDirectory();

  boolean isNodeResolution();

  /**
   * Symlinks are not preserved unless an implementation overrides this.
   */
  default boolean preserveSymlinks() {
    return false;
  }
}
