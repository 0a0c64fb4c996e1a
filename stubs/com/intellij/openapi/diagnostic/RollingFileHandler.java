// Stand-in for the host platform's RollingFileHandler: a log handler writing to a file that rolls over at a size limit, over java.util.logging.FileHandler.
package com.intellij.openapi.diagnostic;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.FileHandler;

public class RollingFileHandler extends FileHandler {
  public RollingFileHandler(@NotNull Path logPath, long limit, int count, boolean append) throws IOException {
    super(prepare(logPath) + ".%g", (int)Math.min(Integer.MAX_VALUE, limit), count, append);
  }

  private static String prepare(Path logPath) {
    try {
      Files.createDirectories(logPath.toAbsolutePath().getParent());
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return logPath.toString().replace("%", "%%");
  }
}
