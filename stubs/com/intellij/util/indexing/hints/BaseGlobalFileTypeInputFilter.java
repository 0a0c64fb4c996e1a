// Stand-in for the host platform's BaseGlobalFileTypeInputFilter: the extension (com.intellij.globalIndexFilter) that keeps
// files out of the indexes it affects, through a file-type input filter for each.
package com.intellij.util.indexing.hints;

import com.intellij.util.indexing.IndexId;
import com.intellij.util.indexing.IndexedFile;
import org.jetbrains.annotations.NotNull;

public abstract class BaseGlobalFileTypeInputFilter {
  public abstract int getVersion();

  public abstract boolean affectsIndex(@NotNull IndexId<?, ?> indexId);

  protected abstract @NotNull BaseFileTypeInputFilter getFileTypeHintForAffectedIndex(@NotNull IndexId<?, ?> indexId);

  /** Whether the file is kept out of the index: only an affected index's filter can refuse it. */
  public boolean isExcludedFromIndex(@NotNull IndexedFile file, @NotNull IndexId<?, ?> indexId) {
    return affectsIndex(indexId) && !getFileTypeHintForAffectedIndex(indexId).acceptInput(file);
  }
}
