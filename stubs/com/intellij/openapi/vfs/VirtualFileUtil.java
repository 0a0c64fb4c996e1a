// Stand-in for the host platform's VirtualFileUtil: documents of virtual files.
package com.intellij.openapi.vfs;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VirtualFileUtil {
  private VirtualFileUtil() {
  }

  /** The document of a file, null for files that have none. */
  public static @Nullable Document findDocument(@NotNull VirtualFile file) {
    return FileDocumentManager.getInstance().getDocument(file);
  }
}
