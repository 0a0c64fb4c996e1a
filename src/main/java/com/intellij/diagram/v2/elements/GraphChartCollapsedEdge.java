package com.intellij.diagram.v2.elements;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * One or more edges of the chart shown as a single edge.
 */
public interface GraphChartCollapsedEdge<E> {
  @NotNull
  List<E> getEdges();
}
