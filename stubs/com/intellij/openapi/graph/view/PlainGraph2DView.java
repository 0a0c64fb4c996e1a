// Stand-in for the host graph library's default Graph2DView: a plain Swing panel over a graph with a zoom and a center; nothing is drawn.
package com.intellij.openapi.graph.view;

import java.awt.geom.Point2D;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class PlainGraph2DView implements Graph2DView {
  private final Graph2D myGraph;
  private final JPanel myCanvas = new JPanel();
  private double myZoom = 1;
  private Point2D myCenter = new Point2D.Double();

  public PlainGraph2DView(Graph2D graph) {
    myGraph = graph;
    graph.addView(this);
  }

  @Override
  public JComponent getJComponent() {
    return myCanvas;
  }

  @Override
  public JComponent getCanvasComponent() {
    return myCanvas;
  }

  @Override
  public double getZoom() {
    return myZoom;
  }

  @Override
  public void setZoom(double zoom) {
    myZoom = zoom;
  }

  @Override
  public Point2D getCenter() {
    return myCenter;
  }

  @Override
  public void setCenter(double x, double y) {
    myCenter = new Point2D.Double(x, y);
  }

  @Override
  public Graph2D getGraph2D() {
    return myGraph;
  }

  @Override
  public void adjustScrollBarVisibility() {
  }

  @Override
  public void updateView() {
    myCanvas.repaint();
  }
}
