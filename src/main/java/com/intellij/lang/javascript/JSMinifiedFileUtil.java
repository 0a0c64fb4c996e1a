package com.intellij.lang.javascript;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;

/**
 * Tells minified scripts apart: a {@code .min.} file name, or text whose lines are very long on average.
 */
public final class JSMinifiedFileUtil {
  private static final int MIN_AVERAGE_LINE_LENGTH = 500;

  private JSMinifiedFileUtil() {
  }

  public static boolean isFileMinified(@NotNull VirtualFile file, @NotNull Project project) {
    if (file.getName().contains(".min.")) return true;
    try {
      String text = new String(file.contentsToByteArray(), file.getCharset());
      int lines = 1;
      for (int i = 0; i < text.length(); i++) {
        if (text.charAt(i) == '\n') lines++;
      }
      return text.length() / lines >= MIN_AVERAGE_LINE_LENGTH;
    }
    catch (IOException e) {
      return false;
    }
  }
}
