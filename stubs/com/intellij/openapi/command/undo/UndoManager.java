// Stand-in for the host platform's UndoManager: the stand-in keeps no undo history.
package com.intellij.openapi.command.undo;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class UndoManager {
  private static final UndoManager INSTANCE = new com.intellij.openapi.command.impl.UndoManagerImpl();

  public static @NotNull UndoManager getInstance(@NotNull Project project) {
    return INSTANCE;
  }

  public static @NotNull UndoManager getGlobalInstance() {
    return INSTANCE;
  }

  /** Records a change done; the stand-in keeps no history, so nothing is recorded. */
  public void undoableActionPerformed(@org.jetbrains.annotations.NotNull UndoableAction action) {
  }

  /** Marks a document changed by an action that cannot be undone; the stand-in keeps no history, so nothing is recorded. */
  public void nonundoableActionPerformed(@NotNull DocumentReference ref, boolean isGlobal) {
  }

  public boolean isUndoOrRedoInProgress() {
    return false;
  }
}
