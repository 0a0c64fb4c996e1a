// Stand-in for the host's coverage framework CoverageSuite: the coverage gathered by one run.
package com.intellij.coverage;

import com.intellij.rt.coverage.data.ProjectData;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CoverageSuite {
  @NotNull CoverageEngine getCoverageEngine();

  @Nullable ProjectData getCoverageData(@Nullable CoverageDataManager coverageManager);
}
