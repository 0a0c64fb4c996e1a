// Stand-in for the host platform's UndoUtil: marks changes to a file as undoable (there is no undo history here, so the work just runs).
package com.intellij.openapi.command.undo;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public final class UndoUtil {
  private UndoUtil() {
  }

  public static void setForceUndoFlag(@NotNull VirtualFile file, boolean flag) {
  }

  public static void forceUndoIn(@NotNull VirtualFile file, @NotNull Runnable runnable) {
    runnable.run();
  }
}
