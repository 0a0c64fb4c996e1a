/*
 * Stores a list as an int count followed by each element in list order, so read rebuilds the same
 * order; each element's format is whatever the element externalizer writes.
 */
package com.intellij.lang.javascript.index.gist;

import com.intellij.util.io.DataExternalizer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Writes a list as its size followed by each element through the element externalizer.
 */
public final class ListExternalizer<T> implements DataExternalizer<List<T>> {
  @NotNull
  private final DataExternalizer<T> myElementExternalizer;

  public ListExternalizer(@NotNull DataExternalizer<T> elementExternalizer) {
    myElementExternalizer = elementExternalizer;
  }

  @Override
  public void save(@NotNull DataOutput out, List<T> list) throws IOException {
    out.writeInt(list.size());
    for (T element : list) {
      myElementExternalizer.save(out, element);
    }
  }

  @Override
  public List<T> read(@NotNull DataInput in) throws IOException {
    // A count of 0 reads back as an empty list; a negative count from damaged input makes the
    // ArrayList constructor throw.
    int size = in.readInt();
    List<T> list = new ArrayList<>(size);
    for (int i = 0; i < size; i++) {
      list.add(myElementExternalizer.read(in));
    }
    return list;
  }
}
