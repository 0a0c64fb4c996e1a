// Stand-in for the host platform's ScalarIndexExtension: a file index that keeps keys only (no values).
package com.intellij.util.indexing;

import com.intellij.util.io.DataExternalizer;
import org.jetbrains.annotations.NotNull;

import java.io.DataInput;
import java.io.DataOutput;

public abstract class ScalarIndexExtension<K> extends FileBasedIndexExtension<K, Void> {
  /** Writes and reads nothing: the keys carry no values. */
  @Override
  public final @NotNull DataExternalizer<Void> getValueExternalizer() {
    return new DataExternalizer<>() {
      @Override
      public void save(DataOutput out, Void value) {
      }

      @Override
      public Void read(DataInput in) {
        return null;
      }
    };
  }
}
