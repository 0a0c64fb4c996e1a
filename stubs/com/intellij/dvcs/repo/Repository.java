// Stand-in for the version control plug-in's Repository: a repository of a distributed version control system, by its root.
package com.intellij.dvcs.repo;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface Repository {
  @NotNull VirtualFile getRoot();

  @NotNull Project getProject();
}
