// Stand-in for the host platform's FileContentImpl: a file with its content, read on demand, as the indexes see it.
package com.intellij.util.indexing;

import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;

public class FileContentImpl implements IndexedFile {
  private final VirtualFile myFile;
  private final ThrowableComputable<byte[], ? extends IOException> myContent;

  private FileContentImpl(@NotNull VirtualFile file, @NotNull ThrowableComputable<byte[], ? extends IOException> content) {
    myFile = file;
    myContent = content;
  }

  public static @NotNull FileContentImpl createByContent(@NotNull VirtualFile file, @NotNull ThrowableComputable<byte[], ? extends IOException> content) {
    return new FileContentImpl(file, content);
  }

  @Override
  public @NotNull VirtualFile getFile() {
    return myFile;
  }

  public byte @NotNull [] getContent() throws IOException {
    return myContent.compute();
  }
}
