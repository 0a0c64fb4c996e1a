// Stand-in for the host platform's UndoableAction: a change that can be taken back and done again.
package com.intellij.openapi.command.undo;

public interface UndoableAction {
  void undo() throws UnexpectedUndoException;

  void redo() throws UnexpectedUndoException;

  /** The documents the change touches; null for a change of no document. */
  DocumentReference[] getAffectedDocuments();

  boolean isGlobal();
}
