// Stand-in for the host debugger framework's XDebuggerTreeNode: a node of a debugger tree, with its text, icon, link and children.
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.ui.SimpleColoredText;
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.tree.TreeNode;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public abstract class XDebuggerTreeNode implements TreeNode {
  protected final XDebuggerTree myTree;
  protected final @Nullable XDebuggerTreeNode myParent;
  protected final SimpleColoredText myText = new SimpleColoredText();
  private boolean myLeaf;
  private Icon myIcon;

  protected XDebuggerTreeNode(@NotNull XDebuggerTree tree, @Nullable XDebuggerTreeNode parent, boolean leaf) {
    myTree = tree;
    myParent = parent;
    myLeaf = leaf;
  }

  public @NotNull XDebuggerTree getTree() {
    return myTree;
  }

  /** The path from the tree's root down to this node. */
  public @NotNull javax.swing.tree.TreePath getPath() {
    java.util.List<Object> path = new java.util.ArrayList<>();
    for (XDebuggerTreeNode node = this; node != null; node = node.getParent()) path.add(0, node);
    return new javax.swing.tree.TreePath(path.toArray());
  }

  @Override
  public @Nullable XDebuggerTreeNode getParent() {
    return myParent;
  }

  @Override
  public boolean isLeaf() {
    return myLeaf;
  }

  protected void setLeaf(boolean leaf) {
    myLeaf = leaf;
  }

  public @NotNull SimpleColoredText getText() {
    return myText;
  }

  public @Nullable Icon getIcon() {
    return myIcon;
  }

  protected void setIcon(@Nullable Icon icon) {
    myIcon = icon;
  }

  /** The link shown after the node's text, null when there is none. */
  public @Nullable XDebuggerTreeNodeHyperlink getLink() {
    return null;
  }

  public abstract @NotNull List<? extends XDebuggerTreeNode> getChildren();

  @Override
  public TreeNode getChildAt(int childIndex) {
    return getChildren().get(childIndex);
  }

  @Override
  public int getChildCount() {
    return getChildren().size();
  }

  @Override
  public int getIndex(TreeNode node) {
    return getChildren().indexOf(node);
  }

  @Override
  public boolean getAllowsChildren() {
    return !isLeaf();
  }

  @Override
  public Enumeration<? extends TreeNode> children() {
    return Collections.enumeration(getChildren());
  }

  @Override
  public String toString() {
    return myText.toString();
  }
}
