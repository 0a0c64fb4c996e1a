// Stand-in for the host platform's TreeStructureProvider: changes the children the project view shows under a node.
package com.intellij.ide.projectView;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public interface TreeStructureProvider {
  @NotNull Collection<AbstractTreeNode<?>> modify(@NotNull AbstractTreeNode<?> parent, @NotNull Collection<AbstractTreeNode<?>> children,
                                                  ViewSettings settings);
}
