// Stand-in for the host graph library's Graph: the graph a node belongs to.
package com.intellij.openapi.graph.base;

public interface Graph {
  NodeCursor nodes();

  EdgeCursor edges();

  int nodeCount();

  int edgeCount();
}
