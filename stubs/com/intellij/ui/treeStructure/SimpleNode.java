// Stand-in for the host platform's SimpleNode: one node of a tree, with its name and children; nodes with equal equality objects are equal.
package com.intellij.ui.treeStructure;

import org.jetbrains.annotations.NotNull;

import java.util.Arrays;

public abstract class SimpleNode {
  public abstract SimpleNode @NotNull [] getChildren();

  public Object @NotNull [] getEqualityObjects() {
    return new Object[]{getName()};
  }

  public String getName() {
    return getClass().getSimpleName();
  }

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && Arrays.equals(getEqualityObjects(), ((SimpleNode)o).getEqualityObjects());
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(getEqualityObjects());
  }

  @Override
  public String toString() {
    return getName();
  }
}
