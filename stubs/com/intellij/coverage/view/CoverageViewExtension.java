// Stand-in for the host's coverage framework CoverageViewExtension: what an engine's coverage view shows, from its root node down.
package com.intellij.coverage.view;

import com.intellij.coverage.CoverageSuitesBundle;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public abstract class CoverageViewExtension {
  protected final Project myProject;
  protected final CoverageSuitesBundle mySuitesBundle;
  protected final CoverageViewManager.StateBean myStateBean;

  public CoverageViewExtension(@NotNull Project project, @NotNull CoverageSuitesBundle suitesBundle,
                               @NotNull CoverageViewManager.StateBean stateBean) {
    myProject = project;
    mySuitesBundle = suitesBundle;
    myStateBean = stateBean;
  }

  public abstract @NotNull AbstractTreeNode<?> createRootNode();
}
