// Stand-in for the host's coverage framework CoverageRunner: reads a coverage data file into the coverage model.
package com.intellij.coverage;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.rt.coverage.data.ProjectData;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

public abstract class CoverageRunner {
  public static final ExtensionPointName<CoverageRunner> EP_NAME = new ExtensionPointName<>("com.intellij.coverageRunner");

  public abstract @Nullable ProjectData loadCoverageData(@NotNull File sessionDataFile, @Nullable CoverageSuite baseCoverageSuite);

  public abstract @NotNull String getPresentableName();

  public abstract @NotNull String getId();

  public abstract @NotNull String getDataFileExtension();

  public abstract boolean acceptsCoverageEngine(@NotNull CoverageEngine engine);

  /** The registered runner of that class. */
  public static <T extends CoverageRunner> T getInstance(@NotNull Class<T> coverageRunnerClass) {
    for (CoverageRunner runner : EP_NAME.getExtensionList()) {
      if (coverageRunnerClass.isInstance(runner)) return coverageRunnerClass.cast(runner);
    }
    throw new IllegalStateException("no registered coverage runner " + coverageRunnerClass.getName());
  }
}
