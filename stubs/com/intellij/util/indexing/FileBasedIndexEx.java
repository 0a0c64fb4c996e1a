// Stand-in for the host platform's FileBasedIndexEx: the file indexes' start-up state.
package com.intellij.util.indexing;

public abstract class FileBasedIndexEx extends FileBasedIndex {
  /** Returns once the indexes are ready; the indexes here need no start-up. */
  public void waitUntilIndicesAreInitialized() {
  }
}
