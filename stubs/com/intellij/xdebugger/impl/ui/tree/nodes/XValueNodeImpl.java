// Stand-in for the host debugger framework's XValueNodeImpl: the debugger tree node of a named value; the value computes its
// presentation into it and its children on expansion.
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.ui.SimpleTextAttributes;
import com.intellij.xdebugger.XNamedTreeNode;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public class XValueNodeImpl extends XValueContainerNode<XValue> implements XValueNode, RestorableStateNode, XNamedTreeNode {
  private final @Nullable String myName;
  private volatile @Nullable XValuePresentation myValuePresentation;

  public XValueNodeImpl(@NotNull XDebuggerTree tree, @Nullable XDebuggerTreeNode parent, @Nullable String name, @NotNull XValue value) {
    super(tree, parent, true, value);
    myName = name;
    if (name != null) myText.append(name, SimpleTextAttributes.REGULAR_ATTRIBUTES);
    value.computePresentation(this, XValuePlace.TREE);
  }

  @Override
  public @Nullable String getName() {
    return myName;
  }

  public @Nullable XValuePresentation getValuePresentation() {
    return myValuePresentation;
  }

  @Override
  public boolean isComputed() {
    return myValuePresentation != null;
  }

  @Override
  public void setPresentation(@Nullable Icon icon, @Nullable String type, @NotNull String value, boolean hasChildren) {
    setPresentation(icon, new XValuePresentation() {
      @Override
      public @Nullable String getType() {
        return type;
      }

      @Override
      public void renderValue(@NotNull XValueTextRenderer renderer) {
        renderer.renderValue(value);
      }
    }, hasChildren);
  }

  @Override
  public void setPresentation(@Nullable Icon icon, @NotNull XValuePresentation presentation, boolean hasChildren) {
    setIcon(icon);
    setLeaf(!hasChildren);
    // Only the presentation is stored, so this node's text keeps just the name. The platform's
    // node also renders the value after the name in its text.
    myValuePresentation = presentation;
    myTree.nodeLoaded(this, myName == null ? "" : myName);
  }
}
