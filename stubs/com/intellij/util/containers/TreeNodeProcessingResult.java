// Stand-in for the host platform's TreeNodeProcessingResult: what a tree walk does after visiting a node.
package com.intellij.util.containers;

public enum TreeNodeProcessingResult {
  CONTINUE,
  SKIP_CHILDREN,
  SKIP_TO_PARENT,
  STOP
}
