// Stand-in for the host platform's FileBasedIndexEx: the file indexes' start-up state.
package com.intellij.util.indexing;

public abstract class FileBasedIndexEx extends FileBasedIndex {
  /** Returns once the indexes are ready; the indexes here need no start-up. */
  public void waitUntilIndicesAreInitialized() {
  }

  /** Runs the computation; the indexes here are always up to date, so there is no check to turn off. */
  public static <T> T disableUpToDateCheckIn(@org.jetbrains.annotations.NotNull com.intellij.openapi.util.Computable<T> computable) {
    return computable.compute();
  }
}
