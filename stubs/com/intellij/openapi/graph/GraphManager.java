// Stand-in for the host graph library's GraphManager: the factory of graph objects; it makes plain points and plain graphs.
package com.intellij.openapi.graph;

import com.intellij.openapi.graph.geom.YPoint;
import com.intellij.openapi.graph.layout.PreferredPlacementDescriptor;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.graph.view.PlainGraph2DView;

public class GraphManager {
  private static final GraphManager INSTANCE = new GraphManager();

  public static GraphManager getGraphManager() {
    return INSTANCE;
  }

  public YPoint createYPoint(double x, double y) {
    return new PlainPoint(x, y);
  }

  public Graph2D createGraph2D() {
    return new PlainGraph2D();
  }

  public com.intellij.openapi.graph.layout.hierarchic.HierarchicGroupLayouter createHierarchicGroupLayouter() {
    return new com.intellij.openapi.graph.layout.hierarchic.HierarchicGroupLayouter();
  }

  public com.intellij.openapi.graph.layout.OrientationLayouter createOrientationLayouter(byte orientation) {
    return new com.intellij.openapi.graph.layout.OrientationLayouter(orientation);
  }

  public com.intellij.openapi.graph.layout.hierarchic.Layerer createBFSLayerer() {
    return new com.intellij.openapi.graph.layout.hierarchic.Layerer("BFS");
  }

  public Graph2DView createGraph2DView(Graph2D graph) {
    return new PlainGraph2DView(graph);
  }

  /**
   * Only the same reference counts as equal here. The graph library instead compares the objects
   * that two wrappers stand for, so two distinct wrappers of one object are equal there.
   */
  public boolean arePhysicalyEqual(PreferredPlacementDescriptor descriptor1, PreferredPlacementDescriptor descriptor2) {
    return descriptor1 == descriptor2;
  }

  /**
   * The library object behind a wrapper; the stand-in wraps nothing.
   */
  public Object unwrap(Object wrapper) {
    return wrapper;
  }

  private record PlainPoint(double x, double y) implements YPoint {
    @Override
    public double getX() {
      return x;
    }

    @Override
    public double getY() {
      return y;
    }
  }
}
