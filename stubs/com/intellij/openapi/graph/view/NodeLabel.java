// Stand-in for the host graph library's NodeLabel: a label drawn on a node.
package com.intellij.openapi.graph.view;

public interface NodeLabel {
  String getText();
}
