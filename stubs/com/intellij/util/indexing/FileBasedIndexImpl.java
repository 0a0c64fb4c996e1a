// Stand-in for the host platform's FileBasedIndexImpl: what the indexes would walk, a project's content (its base folder).
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.util.indexing.roots.IndexableFilesIterator;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class FileBasedIndexImpl extends FileBasedIndexEx {
  public @NotNull List<IndexableFilesIterator> getIndexableFilesProviders(@NotNull Project project) {
    String basePath = project.getBasePath();
    return basePath == null ? List.of() : List.of(new IndexableFilesIterator.ContentRoot(basePath));
  }

  /**
   * Runs the computation without the up-to-date check of the indexes; no index is kept here, so it just runs.
   */
  public static <T> T disableUpToDateCheckIn(@NotNull Computable<T> computable) {
    return computable.compute();
  }
}
