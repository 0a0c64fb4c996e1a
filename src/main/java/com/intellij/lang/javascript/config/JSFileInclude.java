package com.intellij.lang.javascript.config;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The files a config includes (files, include and exclude).
 */
public interface JSFileInclude {

  boolean accept(@NotNull VirtualFile file);

  /**
   * The scope whose files start the import structure of the config.
   */
  @NotNull
  GlobalSearchScope getRootScope(@NotNull Project project);

  /**
   * Root files outside the root scope, e.g. named in the files list.
   */
  @NotNull
  Set<VirtualFile> getAdditionalRootFiles(@NotNull Project project);
}
