// Stand-in for the host platform's ScratchUtil: tells scratch files (kept under the host's scratches folder) from project files.
package com.intellij.ide.scratch;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

public final class ScratchUtil {
  private ScratchUtil() {
  }

  public static boolean isScratch(@Nullable VirtualFile file) {
    return file != null && file.getPath().replace('\\', '/').contains("/scratches/");
  }
}
