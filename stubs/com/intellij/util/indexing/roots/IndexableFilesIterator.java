// Stand-in for the host platform's IndexableFilesIterator: one origin of files to index (a content root, a library, ...).
package com.intellij.util.indexing.roots;

import org.jetbrains.annotations.NotNull;

public interface IndexableFilesIterator {
  @NotNull String getDebugName();

  /** The files under one folder. */
  record ContentRoot(@NotNull String path) implements IndexableFilesIterator {
    @Override
    public @NotNull String getDebugName() {
      return "Content root " + path;
    }
  }
}
