// Stand-in for the host platform's FileBasedIndexExtension: declares a file index (its id, indexer, key and value formats, which files it takes).
package com.intellij.util.indexing;

import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.KeyDescriptor;
import org.jetbrains.annotations.NotNull;

public abstract class FileBasedIndexExtension<K, V> {
  public static final com.intellij.openapi.extensions.ExtensionPointName<FileBasedIndexExtension<?, ?>> EXTENSION_POINT_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.fileBasedIndex");

  public abstract @NotNull ID<K, V> getName();

  public abstract @NotNull DataIndexer<K, V, FileContent> getIndexer();

  public abstract @NotNull KeyDescriptor<K> getKeyDescriptor();

  public abstract @NotNull DataExternalizer<V> getValueExternalizer();

  public abstract int getVersion();

  public abstract @NotNull FileBasedIndex.InputFilter getInputFilter();

  public abstract boolean dependsOnFileContent();
}
