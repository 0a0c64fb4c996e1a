// Stand-in for the host platform's IndexId: what names an index (file-based or stub).
package com.intellij.util.indexing;

import org.jetbrains.annotations.NotNull;

public abstract class IndexId<K, V> {
  public abstract @NotNull String getName();
}
