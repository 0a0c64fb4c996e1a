// Stand-in for the host platform's LoadTextUtil: reads and writes a file's text (UTF-8).
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class LoadTextUtil {
  private LoadTextUtil() {
  }

  public static @NotNull CharSequence loadText(@NotNull VirtualFile file) {
    try {
      // Always decoded as UTF-8, unlike the platform, which honours the file's charset; a read
      // failure gives empty text.
      return new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return "";
    }
  }

  public static void write(@Nullable Project project, @NotNull VirtualFile file, @NotNull Object requestor, @NotNull String text,
                           long newModificationStamp) throws IOException {
    file.setBinaryContent(text.getBytes(StandardCharsets.UTF_8));
  }
}
