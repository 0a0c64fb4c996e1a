package com.intellij.diagram.v2.elements;

import org.jetbrains.annotations.Nullable;

/**
 * A node of the chart's group hierarchy: a group of nodes or a single node.
 */
public interface GraphChartHierarchyNode<N> {
  /**
   * The group this node is in, null at the top level.
   */
  @Nullable
  GraphChartGroupNode<N> getParent();
}
