// Stand-in for the host platform's LeafState: whether a tree node shows as a leaf before its children are loaded.
package com.intellij.ui.tree;

import org.jetbrains.annotations.NotNull;

public enum LeafState {
  ALWAYS,
  NEVER,
  DEFAULT,
  ASYNC;

  public interface Supplier {
    @NotNull LeafState getLeafState();
  }
}
