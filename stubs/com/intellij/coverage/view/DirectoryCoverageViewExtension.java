// Stand-in for the host's coverage framework DirectoryCoverageViewExtension: a coverage view over folders and files, with their annotator's texts.
package com.intellij.coverage.view;

import com.intellij.coverage.CoverageAnnotator;
import com.intellij.coverage.CoverageSuitesBundle;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public abstract class DirectoryCoverageViewExtension extends CoverageViewExtension {
  protected final CoverageAnnotator myAnnotator;

  public DirectoryCoverageViewExtension(@NotNull Project project, @NotNull CoverageAnnotator annotator,
                                        @NotNull CoverageSuitesBundle suitesBundle, @NotNull CoverageViewManager.StateBean stateBean) {
    super(project, suitesBundle, stateBean);
    myAnnotator = annotator;
  }
}
