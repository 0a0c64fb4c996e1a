// Stand-in for the host platform's StringCollectionExternalizer: lists of strings, written as a count and the strings.
package com.intellij.util.io.externalizer;

import com.intellij.util.io.DataExternalizer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class StringCollectionExternalizer {
  public static final DataExternalizer<List<String>> STRING_LIST_EXTERNALIZER = new DataExternalizer<>() {
    @Override
    public void save(DataOutput out, List<String> value) throws IOException {
      out.writeInt(value.size());
      for (String s : value) out.writeUTF(s);
    }

    @Override
    public List<String> read(DataInput in) throws IOException {
      int size = in.readInt();
      List<String> result = new ArrayList<>(size);
      for (int i = 0; i < size; i++) result.add(in.readUTF());
      return result;
    }
  };

  private StringCollectionExternalizer() {
  }
}
