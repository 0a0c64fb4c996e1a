// Stand-in for the host platform's FileOffsetsManager: turns an offset in a file's text as stored (CRLF line ends) into its document's (LF).
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;

public final class FileOffsetsManager {
  private static final FileOffsetsManager INSTANCE = new FileOffsetsManager();

  public static @NotNull FileOffsetsManager getInstance() {
    return INSTANCE;
  }

  /** The offset less the line-feed-preceding carriage returns before it; an unreadable file keeps the offset. */
  public int getConvertedOffset(@NotNull VirtualFile file, int originalOffset) {
    String text;
    try {
      text = new String(file.contentsToByteArray(), file.getCharset());
    }
    catch (IOException e) {
      return originalOffset;
    }
    int converted = originalOffset;
    for (int i = 0; i < Math.min(originalOffset, text.length()); i++) {
      if (text.charAt(i) == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') converted--;
    }
    return converted;
  }
}
