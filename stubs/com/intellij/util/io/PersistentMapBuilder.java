// Stand-in for the host platform's PersistentMapBuilder: the file, key and value formats and options of a persistent map.
package com.intellij.util.io;

import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;

public final class PersistentMapBuilder<K, V> {
  final Path myFile;
  final KeyDescriptor<K> myKeyDescriptor;
  final DataExternalizer<V> myValueExternalizer;
  boolean myReadonly;
  /**
   * This stub only stores the flag and its map never reads it, whereas the platform compacts the
   * storage file when the map is closed.
   */
  boolean myCompactOnClose;

  private PersistentMapBuilder(@NotNull Path file, @NotNull KeyDescriptor<K> keyDescriptor, @NotNull DataExternalizer<V> valueExternalizer) {
    myFile = file;
    myKeyDescriptor = keyDescriptor;
    myValueExternalizer = valueExternalizer;
  }

  public static <K, V> @NotNull PersistentMapBuilder<K, V> newBuilder(@NotNull Path file, @NotNull KeyDescriptor<K> keyDescriptor,
                                                                     @NotNull DataExternalizer<V> valueExternalizer) {
    return new PersistentMapBuilder<>(file, keyDescriptor, valueExternalizer);
  }

  public @NotNull PersistentMapBuilder<K, V> withReadonly(boolean readonly) {
    myReadonly = readonly;
    return this;
  }

  public @NotNull PersistentMapBuilder<K, V> withCompactOnClose(boolean compactOnClose) {
    myCompactOnClose = compactOnClose;
    return this;
  }
}
