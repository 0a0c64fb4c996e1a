// Stand-in for the host debugger framework's XNamedTreeNode: a debugger tree node with a name.
package com.intellij.xdebugger;

import org.jetbrains.annotations.Nullable;

public interface XNamedTreeNode {
  @Nullable String getName();
}
