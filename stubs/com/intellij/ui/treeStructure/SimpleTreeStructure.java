// Stand-in for the host platform's SimpleTreeStructure: a tree of SimpleNodes below one root, as a Swing tree reads it.
package com.intellij.ui.treeStructure;

import org.jetbrains.annotations.NotNull;

public abstract class SimpleTreeStructure {
  public abstract @NotNull Object getRootElement();

  public Object @NotNull [] getChildElements(@NotNull Object element) {
    return ((SimpleNode)element).getChildren();
  }

  /** Drops what was built from the nodes; this stand-in keeps nothing, so there is nothing to drop. */
  public void clearCaches() {
  }
}
