// Stand-in for the host platform's PersistentMapImpl: a map kept in a file; read when opened, written when closed (unless read-only).
package com.intellij.util.io;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class PersistentMapImpl<K, V> {
  private final PersistentMapBuilder<K, V> myBuilder;
  private final Map<K, V> myMap = new LinkedHashMap<>();

  public PersistentMapImpl(@NotNull PersistentMapBuilder<K, V> builder) {
    myBuilder = builder;
    if (!Files.exists(builder.myFile)) return;
    try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(builder.myFile)))) {
      int size = in.readInt();
      for (int i = 0; i < size; i++) myMap.put(builder.myKeyDescriptor.read(in), builder.myValueExternalizer.read(in));
    }
    catch (IOException e) {
      // Read failures surface here as UncheckedIOException, whereas the platform's map reports
      // them as a checked IOException.
      throw new UncheckedIOException(e);
    }
  }

  public synchronized @Nullable V get(K key) {
    return myMap.get(key);
  }

  public synchronized void put(K key, V value) {
    if (myBuilder.myReadonly) throw new IllegalStateException("read-only map " + myBuilder.myFile);
    myMap.put(key, value);
  }

  public synchronized void close() {
    if (myBuilder.myReadonly) return;
    try {
      if (myBuilder.myFile.getParent() != null) Files.createDirectories(myBuilder.myFile.getParent());
      try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(myBuilder.myFile)))) {
        out.writeInt(myMap.size());
        for (Map.Entry<K, V> entry : myMap.entrySet()) {
          myBuilder.myKeyDescriptor.save(out, entry.getKey());
          myBuilder.myValueExternalizer.save(out, entry.getValue());
        }
      }
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
