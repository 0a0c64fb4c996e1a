// Stand-in for the host's coverage framework CoverageListRootNode: the root node of a coverage view, over a folder.
package com.intellij.coverage.view;

import com.intellij.coverage.CoverageSuitesBundle;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.NotNull;

public class CoverageListRootNode extends AbstractTreeNode<Object> {
  public CoverageListRootNode(@NotNull Project project, @NotNull PsiNamedElement classOrPackage, @NotNull CoverageSuitesBundle bundle,
                              @NotNull CoverageViewManager.StateBean stateBean) {
    super(project, classOrPackage);
  }
}
