// Stand-in for the host graph library's NodeRealizer: how a node is drawn: its box and labels.
package com.intellij.openapi.graph.view;

import com.intellij.openapi.graph.base.Node;

import java.awt.geom.Rectangle2D;

public interface NodeRealizer {
  Node getNode();

  double getX();

  double getY();

  double getWidth();

  double getHeight();

  double getCenterX();

  double getCenterY();

  Rectangle2D getBoundingBox();

  boolean contains(double x, double y);

  boolean isVisible();

  /** A new realizer of the same node with this one's box as it is now; later changes of either leave the other as it is. */
  NodeRealizer createCopy();
}
