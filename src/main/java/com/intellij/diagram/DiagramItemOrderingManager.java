package com.intellij.diagram;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps the order chosen for node items; none means the provider's order.
 */
public class DiagramItemOrderingManager {
  private volatile @Nullable DiagramItemOrdering myCurrentItemOrdering;

  public @Nullable DiagramItemOrdering getCurrentItemOrdering() {
    return myCurrentItemOrdering;
  }

  public void setCurrentItemOrdering(@Nullable DiagramItemOrdering ordering) {
    myCurrentItemOrdering = ordering;
  }
}
