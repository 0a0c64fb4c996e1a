// Stand-in for the host graph library's GraphAnimationService: animates the view; nothing is animated here.
package com.intellij.openapi.graph.services;

import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.GraphBuilder;

import java.util.Collection;
import com.intellij.openapi.graph.view.Graph2DView;

public class GraphAnimationService {
  private static final GraphAnimationService INSTANCE = new GraphAnimationService();

  public static GraphAnimationService getInstance() {
    return INSTANCE;
  }

  public void focusViewOnNodes(GraphBuilder<?, ?> builder, Collection<Node> nodes, boolean animated) {
  }

  public boolean isAnimationChangingZoomPerformingNow() {
    return false;
  }

  /**
   * Centers the view on the area; with nothing drawn, the zoom is left as it is.
   */
  public void zoomToArea(Graph2DView view, double minX, double minY, double maxX, double maxY, boolean animated) {
    view.setCenter((minX + maxX) / 2, (minY + maxY) / 2);
  }
}
