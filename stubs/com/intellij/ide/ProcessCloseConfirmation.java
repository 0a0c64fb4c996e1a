// Stand-in for the host platform's ProcessCloseConfirmation: what to do with a running process that a new run replaces.
package com.intellij.ide;

public enum ProcessCloseConfirmation {
  TERMINATE, DISCONNECT, CANCEL
}
