// Stand-in for the host platform's FileBasedIndex: the IDE's file indexes (none are built here; see FileBasedIndexImpl).
package com.intellij.util.indexing;

import org.jetbrains.annotations.NotNull;

public abstract class FileBasedIndex {
  private static final FileBasedIndex ourInstance = new FileBasedIndexImpl();

  public static @NotNull FileBasedIndex getInstance() {
    return ourInstance;
  }
}
