// Stand-in for the host graph library's GraphCanvasLocationService: places nodes on the view canvas.
package com.intellij.openapi.graph.services;

import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.view.NodeRealizer;

import java.awt.Point;

public class GraphCanvasLocationService {
  private static final GraphCanvasLocationService INSTANCE = new GraphCanvasLocationService();

  public static GraphCanvasLocationService getInstance() {
    return INSTANCE;
  }

  public Point getNodeCoordinatesOnCanvas(Node node, GraphBuilder<?, ?> builder) {
    NodeRealizer realizer = builder.getGraph().getRealizer(node);
    return new Point((int)realizer.getX(), (int)realizer.getY());
  }
}
