// Stand-in for the host graph library's NodeCellRenderer: gives the Swing component that paints a node.
package com.intellij.openapi.graph.view;

import javax.swing.JComponent;

public interface NodeCellRenderer {
  JComponent getNodeCellRendererComponent(Graph2DView view, NodeRealizer realizer, Object cellValue, boolean selected);
}
