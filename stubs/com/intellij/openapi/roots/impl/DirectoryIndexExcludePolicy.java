// Stand-in for the host platform's DirectoryIndexExcludePolicy: folders a plug-in excludes from the project.
package com.intellij.openapi.roots.impl;

import org.jetbrains.annotations.NotNull;

public interface DirectoryIndexExcludePolicy {
  /** URLs of the folders excluded from the project. */
  String @NotNull [] getExcludeUrlsForProject();
}
