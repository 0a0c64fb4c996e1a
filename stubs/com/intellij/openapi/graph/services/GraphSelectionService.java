// Stand-in for the host graph library's GraphSelectionService: reads the selection of a graph.
package com.intellij.openapi.graph.services;

import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.EdgeCursor;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.base.NodeCursor;
import com.intellij.openapi.graph.view.Graph2D;

import java.util.function.Consumer;
import java.util.ArrayList;
import java.util.List;

public class GraphSelectionService {
  private static final GraphSelectionService INSTANCE = new GraphSelectionService();

  public static GraphSelectionService getInstance() {
    return INSTANCE;
  }

  public void forEachSelectedNode(Graph2D graph, Consumer<Node> consumer) {
    for (NodeCursor cursor = graph.selectedNodes(); cursor.ok(); cursor.next()) {
      consumer.accept(cursor.node());
    }
  }

  public void forEachSelectedEdge(Graph2D graph, Consumer<Edge> consumer) {
    for (EdgeCursor cursor = graph.selectedEdges(); cursor.ok(); cursor.next()) {
      consumer.accept(cursor.edge());
    }
  }

  /**
   * The selected node when exactly one node is selected, else null.
   */
  public Node getSingleSelectedNode(Graph2D graph) {
    NodeCursor cursor = graph.selectedNodes();
    if (!cursor.ok()) return null;
    Node node = cursor.node();
    cursor.next();
    return cursor.ok() ? null : node;
  }

  public Edge getSingleSelectedEdge(Graph2D graph) {
    EdgeCursor cursor = graph.selectedEdges();
    if (!cursor.ok()) return null;
    Edge edge = cursor.edge();
    cursor.next();
    return cursor.ok() ? null : edge;
  }

  public boolean anyNodeOrEdgeSelected(Graph2D graph) {
    return graph.selectedNodes().ok() || graph.selectedEdges().ok();
  }

  public List<Node> getSelectedNodes(Graph2D graph) {
    List<Node> result = new ArrayList<>();
    forEachSelectedNode(graph, result::add);
    return result;
  }
}
