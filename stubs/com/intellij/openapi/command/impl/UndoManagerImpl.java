// Stand-in for the host platform's UndoManagerImpl: the undo manager itself; the stand-in keeps no history.
package com.intellij.openapi.command.impl;

import com.intellij.openapi.command.undo.DocumentReference;
import com.intellij.openapi.command.undo.UndoManager;
import org.jetbrains.annotations.NotNull;

public class UndoManagerImpl extends UndoManager {
  /** Drops the undo history of the document; there is none to drop here. */
  public void invalidateActionsFor(@NotNull DocumentReference reference) {
  }
}
