package com.intellij.diagram.v2.painting;

import com.intellij.diagram.v2.elements.GraphChartCollapsedEdge;
import com.intellij.diagram.v2.handles.GraphChartHandle;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.util.text.HtmlChunk;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the tooltips and popups of a chart's nodes and edges; a null result shows none. Every node has a tooltip,
 * which the diagram also uses as the node's name.
 */
public interface GraphChartTooltipProvider<N, E> {
  @NotNull
  HtmlChunk getNodeHtmlTooltip(@NotNull GraphChartHandle<N, E> chart, @NotNull N node);

  default @Nullable HtmlChunk getEdgeHtmlTooltip(@NotNull GraphChartHandle<N, E> chart, @NotNull E edge) {
    return null;
  }

  default @Nullable HtmlChunk getNodeHtmlPopup(@NotNull GraphChartHandle<N, E> chart, @NotNull N node) {
    return null;
  }

  /**
   * The edge is one edge or several edges shown as one.
   */
  default @Nullable HtmlChunk getEdgeHtmlPopup(@NotNull GraphChartHandle<N, E> chart, @NotNull GraphChartCollapsedEdge<E> edge) {
    return null;
  }

  default void handleNodePopup(@NotNull GraphChartHandle<N, E> chart, @NotNull N node, @NotNull JBPopup popup) {
  }

  default void handleEdgePopup(@NotNull GraphChartHandle<N, E> chart, @NotNull GraphChartCollapsedEdge<E> edge, @NotNull JBPopup popup) {
  }
}
