/*
 * Describes a chart group: a hierarchy node that holds other hierarchy nodes (which may themselves
 * be groups), has an open or closed flag read by isClosed and changed by setClosed, and carries a
 * name and id/title properties.
 */
package com.intellij.diagram.v2.elements;

import com.intellij.openapi.util.NlsSafe;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public interface GraphChartGroupNode<N> extends GraphChartHierarchyNode<N> {
  @NotNull
  Iterable<GraphChartHierarchyNode<N>> getGroupedNodes();

  @NotNull
  NodesGroupProperties getProperties();

  boolean isClosed();

  void setClosed(boolean isClosed);

  @NotNull
  String getGroupName();

  interface NodesGroupProperties {
    @NotNull
    @NlsSafe String getGroupId();

    @NotNull
    @Nls String getGroupTitle();
  }
}
