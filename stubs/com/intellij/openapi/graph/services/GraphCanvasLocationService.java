// Stand-in for the host graph library's GraphCanvasLocationService: places nodes on the view canvas.
package com.intellij.openapi.graph.services;

import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.view.NodeRealizer;

import java.awt.Point;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.ui.popup.JBPopup;
import java.awt.Dimension;
import java.awt.Rectangle;

public class GraphCanvasLocationService {
  private static final GraphCanvasLocationService INSTANCE = new GraphCanvasLocationService();

  public static GraphCanvasLocationService getInstance() {
    return INSTANCE;
  }

  public Point getNodeCoordinatesOnCanvas(Node node, GraphBuilder<?, ?> builder) {
    NodeRealizer realizer = builder.getGraph().getRealizer(node);
    return new Point((int)realizer.getX(), (int)realizer.getY());
  }

  public Rectangle getBoundingBoxOfNodes(Graph2D graph) {
    return graph.getBoundingBox().getBounds();
  }

  /**
   * Sizes the popup to the graph's bounding box at the view's zoom, with a margin.
   */
  public void setBestPopupSizeForGraph(JBPopup popup, GraphBuilder<?, ?> builder) {
    Rectangle bounds = getBoundingBoxOfNodes(builder.getGraph());
    double zoom = builder.getView().getZoom();
    popup.setSize(new Dimension((int)(bounds.width * zoom) + 40, (int)(bounds.height * zoom) + 40));
  }

  /**
   * The size of the graph's bounding box at the view's zoom.
   */
  public Dimension calcGraphSize(GraphBuilder<?, ?> builder) {
    Rectangle bounds = getBoundingBoxOfNodes(builder.getGraph());
    double zoom = builder.getView().getZoom();
    return new Dimension((int)(bounds.width * zoom), (int)(bounds.height * zoom));
  }
}
