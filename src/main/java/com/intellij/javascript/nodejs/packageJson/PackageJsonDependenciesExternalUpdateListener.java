package com.intellij.javascript.nodejs.packageJson;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.Nullable;

/**
 * Told when a tool outside the editor (npm install, a project generator) starts and finishes changing the installed
 * dependencies of a package.json; the file is null when the update is not tied to one.
 */
public interface PackageJsonDependenciesExternalUpdateListener {
  void externalUpdateStarted(@Nullable VirtualFile packageJson);

  void externalUpdateFinished(@Nullable VirtualFile packageJson);
}
