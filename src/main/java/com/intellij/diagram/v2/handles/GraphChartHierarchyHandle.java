package com.intellij.diagram.v2.handles;

import com.intellij.diagram.v2.elements.GraphChartGroupNode;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * The groups of nodes of a chart.
 */
public interface GraphChartHierarchyHandle<N, E> {
  @NotNull
  Collection<GraphChartGroupNode<N>> getAllNodeGroups();
}
