// Stand-in for the host graph library's Graph2DView: the Swing view of a graph.
package com.intellij.openapi.graph.view;

import java.awt.geom.Point2D;

import javax.swing.JComponent;

public interface Graph2DView {
  JComponent getJComponent();

  JComponent getCanvasComponent();

  double getZoom();

  Point2D getCenter();

  void setCenter(double x, double y);

  void setZoom(double zoom);

  Graph2D getGraph2D();

  void adjustScrollBarVisibility();

  void updateView();
}
