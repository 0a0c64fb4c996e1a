// Stand-in for the host graph library's CollapsedEdge: the edges between closed groups, shown as one.
package com.intellij.openapi.graph.builder.edges;

import java.util.List;

public interface CollapsedEdge {
  /**
   * The edges of the builder (its edge objects) that this edge stands for.
   */
  List<Object> getEdges();
}
