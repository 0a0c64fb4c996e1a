// Stand-in for the host graph library's EdgeCursor: walks a list of edges.
package com.intellij.openapi.graph.base;

public interface EdgeCursor {
  boolean ok();
  void next();
  Edge edge();
}
