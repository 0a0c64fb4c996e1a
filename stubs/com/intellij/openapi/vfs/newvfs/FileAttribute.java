// Stand-in for the host platform's FileAttribute: a named piece of data kept with a file (here in memory for the session, by file URL).
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileAttribute {
  private final String myId;
  private final Map<String, byte[]> myValues = new ConcurrentHashMap<>();

  public FileAttribute(@NotNull String id, int version, boolean fixedSize) {
    myId = id;
  }

  public @NotNull String getId() {
    return myId;
  }

  public @Nullable DataInputStream readFileAttribute(@NotNull VirtualFile file) {
    byte[] bytes = myValues.get(file.getUrl());
    return bytes == null ? null : new DataInputStream(new ByteArrayInputStream(bytes));
  }

  public @NotNull DataOutputStream writeFileAttribute(@NotNull VirtualFile file) {
    String url = file.getUrl();
    return new DataOutputStream(new ByteArrayOutputStream() {
      @Override
      public void close() {
        myValues.put(url, toByteArray());
      }
    });
  }
}
