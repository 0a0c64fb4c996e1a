// Stand-in for the host platform's IndexableEntityProviderMethods: the files to index of a library, by name (there is no library model here, so none).
package com.intellij.util.indexing.roots;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class IndexableEntityProviderMethods {
  private IndexableEntityProviderMethods() {
  }

  public static @NotNull List<IndexableFilesIterator> createLibraryIterators(@NotNull String name, @NotNull Project project) {
    return List.of();
  }
}
