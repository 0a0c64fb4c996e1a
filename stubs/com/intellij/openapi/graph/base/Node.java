// Stand-in for the host graph library's Node: a node of a graph.
package com.intellij.openapi.graph.base;

public interface Node {
  EdgeCursor edges();
  int index();

  Graph getGraph();
}
