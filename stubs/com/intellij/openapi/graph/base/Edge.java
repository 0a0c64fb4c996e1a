// Stand-in for the host graph library's Edge: an edge of a graph.
package com.intellij.openapi.graph.base;

public interface Edge {
  Node source();
  Node target();
}
