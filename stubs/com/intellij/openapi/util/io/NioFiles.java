// Stand-in for the host platform's NioFiles: file helpers over java.nio.
package com.intellij.openapi.util.io;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

public final class NioFiles {
  private NioFiles() {
  }

  public static void setReadOnly(@NotNull Path file, boolean readOnly) throws IOException {
    if (!file.toFile().setWritable(!readOnly)) throw new IOException("Cannot change the write permission of " + file);
  }

  /** Deletes the file, or the folder with all it holds; a missing path is no error. */
  public static void deleteRecursively(@NotNull Path path) throws IOException {
    if (!Files.exists(path)) return;
    try (Stream<Path> paths = Files.walk(path)) {
      for (Path p : paths.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
    }
  }
}
