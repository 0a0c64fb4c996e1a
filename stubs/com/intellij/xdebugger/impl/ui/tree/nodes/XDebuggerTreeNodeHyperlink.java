// Stand-in for the host debugger framework's XDebuggerTreeNodeHyperlink: a link shown after a debugger tree node's text.
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.ui.SimpleTextAttributes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.event.MouseEvent;

public abstract class XDebuggerTreeNodeHyperlink {
  private final String myLinkText;

  protected XDebuggerTreeNodeHyperlink(@NotNull String linkText) {
    myLinkText = linkText;
  }

  public @NotNull String getLinkText() {
    return myLinkText;
  }

  public @NotNull SimpleTextAttributes getTextAttributes() {
    return SimpleTextAttributes.REGULAR_ATTRIBUTES;
  }

  public abstract void onClick(@Nullable MouseEvent event);
}
