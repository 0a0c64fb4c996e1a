// Stand-in for the host platform's SimpleTree: a tree of SimpleNodes that tells its selected node.
package com.intellij.ui.treeStructure;

import org.jetbrains.annotations.Nullable;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class SimpleTree extends Tree {
  public SimpleTree() {
  }

  public @Nullable SimpleNode getSelectedNode() {
    TreePath path = getSelectionPath();
    Object last = path == null ? null : path.getLastPathComponent();
    if (last instanceof DefaultMutableTreeNode) last = ((DefaultMutableTreeNode)last).getUserObject();
    return last instanceof SimpleNode ? (SimpleNode)last : null;
  }
}
