// Stand-in for the host platform's FileTypeManagerEx: the file type manager's extended view.
package com.intellij.openapi.fileTypes.ex;

import com.intellij.openapi.fileTypes.FileTypeManager;
import org.jetbrains.annotations.NotNull;

public final class FileTypeManagerEx {
  private FileTypeManagerEx() {
  }

  public static @NotNull FileTypeManager getInstanceEx() {
    return FileTypeManager.getInstance();
  }
}
