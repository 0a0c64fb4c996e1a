// Stand-in for the host graph library's GraphBuilder: puts model nodes and edges into a graph and its view.
package com.intellij.openapi.graph.builder;

import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.view.EdgeRealizer;
import com.intellij.openapi.graph.view.EditMode;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.graph.view.NodeRealizer;
import com.intellij.openapi.graph.view.ViewMode;

public interface GraphBuilder<N, E> {
  Graph2D getGraph();

  Graph2DView getView();

  void fitContent(boolean animated);

  void setZoom(double zoom);

  void updateView();

  ViewMode getActiveMode();

  EditMode getEditMode();

  void setNodeRealizer(Node node, NodeRealizer realizer);

  void setEdgeRealizer(Edge edge, EdgeRealizer realizer);
}
