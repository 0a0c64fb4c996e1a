// Stand-in for the host platform's PathEnvironmentVariableUtil: looks executables up on the PATH.
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

public final class PathEnvironmentVariableUtil {
  private PathEnvironmentVariableUtil() {
  }

  public static @Nullable File findInPath(@NotNull String fileBaseName) {
    String path = System.getenv("PATH");
    if (path == null) return null;
    for (String dir : path.split(File.pathSeparator)) {
      if (dir.isEmpty()) continue;
      File file = new File(dir, fileBaseName);
      if (file.isFile() && file.canExecute()) return file;
    }
    return null;
  }

  /** Looks the file up in the folders of the given PATH value; the filter, when given, must accept it. */
  public static @Nullable File findInPath(@NotNull String fileBaseName, @Nullable String pathVariableValue, @Nullable java.io.FileFilter filter) {
    if (pathVariableValue == null) return null;
    for (String dir : pathVariableValue.split(File.pathSeparator)) {
      if (dir.isEmpty()) continue;
      File file = new File(dir, fileBaseName);
      if (file.isFile() && file.canExecute() && (filter == null || filter.accept(file))) return file;
    }
    return null;
  }
}
