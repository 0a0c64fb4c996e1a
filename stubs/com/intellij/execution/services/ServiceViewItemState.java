// Stand-in for the Services view's ServiceViewItemState: how a node is drawn (selected, expanded, leaf, focused).
package com.intellij.execution.services;

public final class ServiceViewItemState {
  public final boolean selected;
  public final boolean expanded;
  public final boolean leaf;
  public final boolean hasFocus;

  public ServiceViewItemState(boolean selected, boolean expanded, boolean leaf, boolean hasFocus) {
    this.selected = selected;
    this.expanded = expanded;
    this.leaf = leaf;
    this.hasFocus = hasFocus;
  }
}
