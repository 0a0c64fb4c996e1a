// Stand-in for the host platform's UndoConfirmationPolicy: whether undoing a command asks the user first.
package com.intellij.openapi.command;

public enum UndoConfirmationPolicy {
  DEFAULT,
  REQUEST_CONFIRMATION,
  DO_NOT_REQUEST_CONFIRMATION
}
