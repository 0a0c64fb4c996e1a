// Stand-in for the host platform's CheckboxTree: a tree of checked nodes with checkboxes.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

public class CheckboxTree extends CheckboxTreeBase {
  public CheckboxTree(@NotNull CheckboxTreeCellRenderer cellRenderer, @NotNull CheckedTreeNode root, @NotNull CheckPolicy checkPolicy) {
    super(cellRenderer, root, checkPolicy);
  }

  public abstract static class CheckboxTreeCellRenderer extends CheckboxTreeBase.CheckboxTreeCellRenderer {
    public CheckboxTreeCellRenderer(boolean opaque, boolean usePartialStatusForParentNodes) {
      super(opaque, usePartialStatusForParentNodes);
    }
  }
}
