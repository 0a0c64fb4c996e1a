// Stand-in for the host graph library's NodeCursor: walks a list of nodes.
package com.intellij.openapi.graph.base;

public interface NodeCursor {
  boolean ok();
  void next();
  Node node();
}
