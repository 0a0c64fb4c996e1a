// Stand-in for the host debugger framework's XValueContainerNode: a debugger tree node whose children a value container computes.
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.ui.SimpleTextAttributes;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueContainer;
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class XValueContainerNode<V extends XValueContainer> extends XDebuggerTreeNode implements XCompositeNode {
  private final V myValueContainer;
  private final List<XDebuggerTreeNode> myChildren = new CopyOnWriteArrayList<>();
  private volatile boolean myObsolete;

  protected XValueContainerNode(@NotNull XDebuggerTree tree, @Nullable XDebuggerTreeNode parent, boolean leaf, @NotNull V valueContainer) {
    super(tree, parent, leaf);
    myValueContainer = valueContainer;
  }

  public @NotNull V getValueContainer() {
    return myValueContainer;
  }

  /** Drops the children shown so far and asks the container for them again. */
  public void startComputingChildren() {
    myChildren.clear();
    myValueContainer.computeChildren(this);
  }

  @Override
  public @NotNull List<? extends XDebuggerTreeNode> getChildren() {
    return myChildren;
  }

  @Override
  public void addChildren(@NotNull XValueChildrenList children, boolean last) {
    List<XDebuggerTreeNode> added = new ArrayList<>();
    // Only each entry's name and value are read. The platform's node also adds the list's top and
    // bottom groups as nodes, which this stub drops.
    for (int i = 0; i < children.size(); i++) {
      added.add(new XValueNodeImpl(myTree, this, children.getName(i), children.getValue(i)));
    }
    myChildren.addAll(added);
    myTree.childrenLoaded(this, added, last);
  }

  /**
   * The body is empty, so this stub drops the flag. The platform's node keeps it and, when it is
   * set, does not sort the children by name.
   */
  @Override
  public void setAlreadySorted(boolean alreadySorted) {
  }

  @Override
  public void setErrorMessage(@NotNull String errorMessage) {
    setMessage(errorMessage, null, SimpleTextAttributes.ERROR_ATTRIBUTES, null);
  }

  @Override
  public void setMessage(@NotNull String message, @Nullable Icon icon, @NotNull SimpleTextAttributes attributes, @Nullable Object link) {
    MessageTreeNode node = new MessageTreeNode(myTree, this, message, attributes, icon,
                                               link instanceof XDebuggerTreeNodeHyperlink ? (XDebuggerTreeNodeHyperlink)link : null);
    myChildren.add(node);
    myTree.childrenLoaded(this, List.of(node), true);
  }

  @Override
  public boolean isObsolete() {
    return myObsolete;
  }

  /** The node is no longer shown; work for it may stop. */
  public void setObsolete() {
    myObsolete = true;
  }
}
