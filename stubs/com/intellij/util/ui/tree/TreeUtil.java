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

  /** Collapses every row below the given depth (0 collapses the top level too). */
  public static void collapseAll(JTree tree, int keepSelectionLevel) {
    for (int row = tree.getRowCount() - 1; row >= 0; row--) {
      if (tree.getPathForRow(row).getPathCount() - (tree.isRootVisible() ? 1 : 2) >= keepSelectionLevel) tree.collapseRow(row);
    }
  }

  /** Expands the rows down to the given depth. */
  public static void expand(JTree tree, int levels) {
    for (int row = 0; row < tree.getRowCount(); row++) {
      if (tree.getPathForRow(row).getPathCount() - (tree.isRootVisible() ? 1 : 2) < levels) tree.expandRow(row);
    }
  }

  /** Sorts the children of every node of the model, recursively, by the comparator. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static void sort(javax.swing.tree.DefaultTreeModel model, java.util.Comparator comparator) {
    sort((DefaultMutableTreeNode)model.getRoot(), comparator);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void sort(DefaultMutableTreeNode node, java.util.Comparator comparator) {
    java.util.List<TreeNode> children = new java.util.ArrayList<>();
    for (int i = 0; i < node.getChildCount(); i++) children.add(node.getChildAt(i));
    children.sort(comparator);
    node.removeAllChildren();
    for (TreeNode child : children) {
      node.add((DefaultMutableTreeNode)child);
      sort((DefaultMutableTreeNode)child, comparator);
    }
  }

  public static AbstractTreeNode<?> getAbstractTreeNode(TreeNode node) {
    Object userObject = node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode)node).getUserObject() : null;
    return userObject instanceof AbstractTreeNode ? (AbstractTreeNode<?>)userObject : null;
  }
}
