package com.intellij.lang.javascript.config;

import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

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
}
