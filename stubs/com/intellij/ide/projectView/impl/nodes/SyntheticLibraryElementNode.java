// Stand-in for the host platform's SyntheticLibraryElementNode: the External Libraries node of a synthetic library.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.SyntheticLibrary;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SyntheticLibraryElementNode extends AbstractTreeNode<SyntheticLibrary> {
  public SyntheticLibraryElementNode(@NotNull Project project, @NotNull SyntheticLibrary library, @NotNull ItemPresentation itemPresentation,
                                     @Nullable ViewSettings settings) {
    super(project, library);
  }
}
