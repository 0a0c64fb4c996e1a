package com.intellij.lang.javascript.config;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A graph of files: roots plus the edges from each file to the files it pulls in.
 */
public interface JSFileImports {
  // files the import structure starts from
  @NotNull
  Set<VirtualFile> getRootFiles();

  // files imported/included by the given file
  @NotNull
  Set<VirtualFile> getOutFiles(@NotNull VirtualFile file);

  // method to resolve virtual file by its imported path
  @Nullable
  VirtualFile resolveFile(@NotNull String normalizedModulePath,
                          @NotNull VirtualFile containingFile);
}
