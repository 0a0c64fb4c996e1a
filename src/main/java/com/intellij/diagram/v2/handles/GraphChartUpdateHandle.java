package com.intellij.diagram.v2.handles;

import com.intellij.util.graph.Network;

import org.jetbrains.annotations.NotNull;

/**
 * Puts a changed graph into a chart.
 */
public interface GraphChartUpdateHandle<N, E> {
  /**
   * Shows the given graph instead of the chart's current one; nodes and edges that stay keep their place.
   */
  void reloadDataFromGraph(@NotNull Network<N, E> graph);
}
