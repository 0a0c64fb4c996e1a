// Stand-in for the host's coverage framework CoverageHelper: forgets the suite a configuration's last run gathered.
package com.intellij.coverage;

import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import org.jetbrains.annotations.NotNull;

public final class CoverageHelper {
  private CoverageHelper() {
  }

  public static void resetCoverageSuit(@NotNull RunConfigurationBase<?> configuration) {
    CoverageEnabledConfiguration.getOrCreate(configuration).setCurrentCoverageSuite(null);
  }
}
