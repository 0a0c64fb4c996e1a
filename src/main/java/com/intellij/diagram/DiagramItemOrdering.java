package com.intellij.diagram;

import java.util.Comparator;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * An order of the items inside a node.
 */
public interface DiagramItemOrdering {
  @NotNull
  @Nls
  String getName();

  @NotNull
  Comparator<Object> getItemComparator();
}
