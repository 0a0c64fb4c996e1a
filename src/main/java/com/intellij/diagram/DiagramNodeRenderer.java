package com.intellij.diagram;

import com.intellij.openapi.graph.view.NodeCellRenderer;

/**
 * The renderer that paints diagram nodes into the graph view.
 */
public interface DiagramNodeRenderer extends NodeCellRenderer {
}
