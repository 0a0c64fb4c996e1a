// Stand-in for the host platform's TreeUtil: tree helpers.
package com.intellij.util.ui.tree;

import com.intellij.ide.util.treeView.AbstractTreeNode;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public final class TreeUtil {
  private TreeUtil() {
  }

  public static void expandAll(JTree tree) {
    for (int row = 0; row < tree.getRowCount(); row++) {
      tree.expandRow(row);
    }
  }

  /** Collapses every row, bottom up, so only the top level stays shown. */
  public static void collapseAll(JTree tree, boolean keepSelectionLevel, int keepSelectionLevelDepth) {
    for (int row = tree.getRowCount() - 1; row >= 0; row--) {
      tree.collapseRow(row);
    }
  }

  public static AbstractTreeNode<?> getAbstractTreeNode(TreeNode node) {
    Object userObject = node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode)node).getUserObject() : null;
    return userObject instanceof AbstractTreeNode ? (AbstractTreeNode<?>)userObject : null;
  }
}
