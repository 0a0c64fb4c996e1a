// Stand-in for the host's coverage framework SimpleCoverageAnnotator: an annotator showing line percentages of files and file counts of folders.
package com.intellij.coverage;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SimpleCoverageAnnotator extends BaseCoverageAnnotator {
  public SimpleCoverageAnnotator(@NotNull Project project) {
    super(project);
  }

  protected abstract boolean shouldCollectCoverageInsideLibraryDirs();

  protected abstract @Nullable String getLinesCoverageInformationString(@NotNull FileCoverageInfo info);

  protected abstract @Nullable String getFilesCoverageInformationString(@NotNull DirCoverageInfo info);

  /** The covered share of the lines, in whole percent. */
  protected static @NotNull String calcCoveragePercentage(@NotNull FileCoverageInfo info) {
    return String.valueOf(info.totalLineCount == 0 ? 0 : (int)((double)info.coveredLineCount * 100 / info.totalLineCount));
  }
}
