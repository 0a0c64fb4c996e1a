// Stand-in for the host graph library's Graph2D: a graph with drawing information (realizers, layouts, selection).
package com.intellij.openapi.graph.view;

import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.EdgeCursor;
import com.intellij.openapi.graph.base.Graph;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.base.NodeCursor;
import com.intellij.openapi.graph.base.NodeMap;
import com.intellij.openapi.graph.geom.YPoint;
import com.intellij.openapi.graph.layout.EdgeLayout;
import com.intellij.openapi.graph.layout.NodeLayout;

import java.awt.geom.Rectangle2D;

public interface Graph2D extends Graph {
  Node createNode();

  Edge createEdge(Node source, Node target);

  /** Removes the node and the edges at it. */
  void removeNode(Node node);

  void removeEdge(Edge edge);

  NodeCursor nodes();

  EdgeCursor edges();

  int nodeCount();

  int edgeCount();

  NodeMap createNodeMap();

  Object createCopy();

  NodeRealizer getRealizer(Node node);

  EdgeRealizer getRealizer(Edge edge);

  NodeLayout getNodeLayout(Node node);

  EdgeLayout getEdgeLayout(Edge edge);

  void setLocation(Node node, double x, double y);

  YPoint getSourcePointAbs(Edge edge);

  YPoint getTargetPointAbs(Edge edge);

  Rectangle2D getBoundingBox();

  boolean isSelected(Node node);

  boolean isSelected(Edge edge);

  void setSelected(Node node, boolean selected);

  void setSelected(Edge edge, boolean selected);

  void unselectAll();

  NodeCursor selectedNodes();

  EdgeCursor selectedEdges();

  Node[] getNodeArray();

  void selectAllNodesAndBends(boolean selected);

  void updateViews();

  void addView(Graph2DView view);
}
