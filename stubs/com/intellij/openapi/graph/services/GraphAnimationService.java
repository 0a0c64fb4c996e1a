// Stand-in for the host graph library's GraphAnimationService: animates the view; nothing is animated here.
package com.intellij.openapi.graph.services;

import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.GraphBuilder;

import java.util.Collection;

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
}
