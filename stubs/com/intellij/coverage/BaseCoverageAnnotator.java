// Stand-in for the host's coverage framework BaseCoverageAnnotator: a coverage annotator with the line and file counts it shows.
package com.intellij.coverage;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public abstract class BaseCoverageAnnotator implements CoverageAnnotator {
  private final Project myProject;

  public BaseCoverageAnnotator(@NotNull Project project) {
    myProject = project;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public static class FileCoverageInfo {
    public int coveredLineCount;
    public int totalLineCount;
  }

  public static class DirCoverageInfo extends FileCoverageInfo {
    public int totalFilesCount;
  }
}
