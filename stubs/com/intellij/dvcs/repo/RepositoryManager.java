// Stand-in for the version control plug-in's RepositoryManager: finds a project's repositories.
package com.intellij.dvcs.repo;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

public interface RepositoryManager<T extends Repository> {
  /** The repository whose root is exactly this folder; null when it is no repository's root. */
  @Nullable T getRepositoryForRoot(@Nullable VirtualFile root);
}
