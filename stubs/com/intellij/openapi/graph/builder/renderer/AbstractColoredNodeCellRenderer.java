// Stand-in for the host graph library's AbstractColoredNodeCellRenderer: paints a node as a bordered Swing panel that the subclass fills.
package com.intellij.openapi.graph.builder.renderer;

import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.graph.view.NodeCellRenderer;
import com.intellij.openapi.graph.view.NodeRealizer;
import com.intellij.openapi.util.ModificationTracker;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

public abstract class AbstractColoredNodeCellRenderer implements NodeCellRenderer {
  private final ModificationTracker myModificationTracker;

  protected AbstractColoredNodeCellRenderer(ModificationTracker modificationTracker) {
    myModificationTracker = modificationTracker;
  }

  public ModificationTracker getModificationTracker() {
    return myModificationTracker;
  }

  @Override
  public JComponent getNodeCellRendererComponent(Graph2DView view, NodeRealizer realizer, Object cellValue, boolean selected) {
    return createNodeRealizerComponent(view, realizer, cellValue, selected);
  }

  protected JComponent createNodeRealizerComponent(Graph2DView view, NodeRealizer realizer, Object nodeObject, boolean selected) {
    JPanel wrapper = new JPanel(new BorderLayout());
    wrapper.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(getBorderColor(realizer, nodeObject, selected)),
                                                         getBorder(realizer, nodeObject, selected)));
    tuneNode(realizer, wrapper);
    return wrapper;
  }

  public abstract void tuneNode(NodeRealizer realizer, JPanel wrapper);

  protected Border getBorder(NodeRealizer realizer, Object nodeObject, boolean selected) {
    return BorderFactory.createEmptyBorder();
  }

  protected Color getBorderColor(NodeRealizer realizer, Object nodeObject, boolean selected) {
    return Color.GRAY;
  }
}
