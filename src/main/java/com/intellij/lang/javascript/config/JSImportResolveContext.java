package com.intellij.lang.javascript.config;

import com.intellij.lang.javascript.frameworks.modules.JSDirectorySearchProcessor;
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution;
import com.intellij.lang.javascript.modules.JSFileResolveRootsProvider;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where and how module names of imports resolve: the context directory, rootDirs, baseUrl and path mappings of a config.
 */
public interface JSImportResolveContext {

  @NotNull
  VirtualFile contextDirectory();

  @NotNull
  Collection<VirtualFile> getRootDirs();

  @Nullable
  VirtualFile baseUrl();

  @NotNull
  Collection<JSModulePathSubstitution> pathsMappings();

  @NotNull
  Collection<VirtualFile> getMappingRoots();

  boolean preserveSymlinks();

  @NotNull
  JSFileResolveRootsProvider getRootsProvider();

  /**
   * Finds the main file of a directory imported as a module.
   */
  @NotNull
  JSDirectorySearchProcessor getNodeModuleSearchProcessor();

  /**
   * Suffixes tried before each extension (tsconfig "moduleSuffixes"), "" standing for none.
   */
  default @NotNull Collection<String> getModuleSuffixes() {
    return Collections.emptyList();
  }

  default boolean isUrlEncoded() {
    return false;
  }

  /**
   * Names decorated with a prefix and a postfix ("_a.scss" for "a") tried for the last path element.
   */
  default @NotNull Collection<PrefixPostfix> getPrefixPostfix() {
    return Collections.emptyList();
  }

  /**
   * Node-like resolution loads a directory through its main file (package.json "main", index).
   */
  default boolean isNodeLikeResolution() {
    return true;
  }

  default boolean isAllowFolders() {
    return false;
  }

  default boolean hasParentDirectoryContext() {
    return true;
  }

  default boolean hasSourceRootsContext() {
    return true;
  }

  record PrefixPostfix(@NotNull String prefix, @NotNull String postfix) {
  }
}
