// Stand-in for the host platform's ColoredTreeCellRenderer: a tree cell drawn as coloured text fragments with an icon.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import java.awt.Component;

public abstract class ColoredTreeCellRenderer extends SimpleColoredComponent implements TreeCellRenderer {
  @Override
  public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
                                                      int row, boolean hasFocus) {
    clear();
    setIcon(null);
    // Unlike the platform's renderer, which also takes font, colours and opacity from the tree and
    // the selection state, this stub only clears the text and icon before the subclass fills the
    // cell.
    customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
    return this;
  }

  public abstract void customizeCellRenderer(@NotNull JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
                                             int row, boolean hasFocus);
}
