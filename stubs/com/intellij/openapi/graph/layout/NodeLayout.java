// Stand-in for the host graph library's NodeLayout: position and size of a node.
package com.intellij.openapi.graph.layout;

public interface NodeLayout {
  double getX();

  double getY();

  double getWidth();

  double getHeight();
}
