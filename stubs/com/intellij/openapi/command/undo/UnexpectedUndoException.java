// Stand-in for the host platform's UnexpectedUndoException: an undo or redo that could not be carried out.
package com.intellij.openapi.command.undo;

public class UnexpectedUndoException extends Exception {
  public UnexpectedUndoException(String message) {
    super(message);
  }
}
