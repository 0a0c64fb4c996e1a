// Stand-in for the host platform's DataIndexer: maps one input (a file's content) to the keys and values it adds to an index.
package com.intellij.util.indexing;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

@FunctionalInterface
public interface DataIndexer<Key, Value, Data> {
  @NotNull Map<Key, Value> map(@NotNull Data inputData);
}
