// Stand-in for the host debugger framework's MessageTreeNode: a debugger tree leaf showing a message (an error, "loading", or the
// ellipsis that loads more children).
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.ui.SimpleTextAttributes;
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.List;

public class MessageTreeNode extends XDebuggerTreeNode {
  private final boolean myEllipsis;
  private final @Nullable XDebuggerTreeNodeHyperlink myLink;

  public MessageTreeNode(@NotNull XDebuggerTree tree, @Nullable XDebuggerTreeNode parent, @NotNull String message,
                         @NotNull SimpleTextAttributes attributes, @Nullable Icon icon, @Nullable XDebuggerTreeNodeHyperlink link) {
    this(tree, parent, message, attributes, icon, link, false);
  }

  private MessageTreeNode(@NotNull XDebuggerTree tree, @Nullable XDebuggerTreeNode parent, @NotNull String message,
                          @NotNull SimpleTextAttributes attributes, @Nullable Icon icon, @Nullable XDebuggerTreeNodeHyperlink link,
                          boolean ellipsis) {
    super(tree, parent, true);
    myText.append(message, attributes);
    setIcon(icon);
    myLink = link;
    myEllipsis = ellipsis;
  }

  /** The "..." node after the children shown so far; expanding it loads the rest. */
  public static @NotNull MessageTreeNode createEllipsisNode(@NotNull XDebuggerTree tree, @NotNull XDebuggerTreeNode parent, int remaining) {
    return new MessageTreeNode(tree, parent, "...", SimpleTextAttributes.REGULAR_ATTRIBUTES, null, null, true);
  }

  public boolean isEllipsis() {
    return myEllipsis;
  }

  @Override
  public @Nullable XDebuggerTreeNodeHyperlink getLink() {
    return myLink;
  }

  @Override
  public @NotNull List<? extends XDebuggerTreeNode> getChildren() {
    return List.of();
  }
}
