/*
 * Holds the values of one stub tree keyed by stub id, and writes them as an int count followed by
 * id and value pairs; for example, {3→a, 7→b} is written as 2, 3, a, 7, b.
 */
package com.intellij.lang.javascript.index.gist;

import com.intellij.util.io.DataExternalizer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Values of one stub tree by the id of their stub.
 */
public final class StubValueMap<V> {
  @NotNull
  private final Map<Integer, V> myValues;

  public StubValueMap(@NotNull Map<Integer, V> values) {
    // Keeps the given map itself, so later changes to that map show through get.
    myValues = values;
  }

  @Nullable
  public V get(int stubId) {
    // Returns null both when the id has no entry and when its value is null.
    return myValues.get(stubId);
  }

  /**
   * Writes the number of entries, then each entry's stub id followed by its value through the given externalizer.
   */
  @NotNull
  public static <V> DataExternalizer<StubValueMap<V>> createExternalizer(@NotNull DataExternalizer<V> valueExternalizer) {
    return new DataExternalizer<>() {
      @Override
      public void save(@NotNull DataOutput out, StubValueMap<V> map) throws IOException {
        out.writeInt(map.myValues.size());
        // Pairs follow the map's iteration order, and read does not depend on that order.
        for (Map.Entry<Integer, V> entry : map.myValues.entrySet()) {
          out.writeInt(entry.getKey());
          valueExternalizer.save(out, entry.getValue());
        }
      }

      @Override
      public StubValueMap<V> read(@NotNull DataInput in) throws IOException {
        int size = in.readInt();
        Map<Integer, V> values = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
          int stubId = in.readInt();
          values.put(stubId, valueExternalizer.read(in));
        }
        return new StubValueMap<>(values);
      }
    };
  }
}
