// Stand-in for the host debugger framework's RestorableStateNode: a debugger tree node whose expansion state is kept by name.
package com.intellij.xdebugger.impl.ui.tree.nodes;

import org.jetbrains.annotations.Nullable;

public interface RestorableStateNode {
  @Nullable String getName();

  boolean isComputed();
}
