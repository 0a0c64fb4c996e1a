// Stand-in for the host debugger framework's XDebuggerTreeListener: told when a node's presentation or children arrive.
package com.intellij.xdebugger.impl.ui.tree;

import com.intellij.xdebugger.impl.ui.tree.nodes.RestorableStateNode;
import com.intellij.xdebugger.impl.ui.tree.nodes.XDebuggerTreeNode;
import org.jetbrains.annotations.NotNull;

import java.util.EventListener;
import java.util.List;

public interface XDebuggerTreeListener extends EventListener {
  default void nodeLoaded(@NotNull RestorableStateNode node, @NotNull String name) {
  }

  default void childrenLoaded(@NotNull XDebuggerTreeNode node, @NotNull List<? extends XDebuggerTreeNode> children, boolean last) {
  }
}
