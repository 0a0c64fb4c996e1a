// Stand-in for the host's coverage framework CoverageDataManager: turns a finished run's coverage file into the configuration's current suite.
package com.intellij.coverage;

import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service(Service.Level.PROJECT)
public final class CoverageDataManager {
  public static CoverageDataManager getInstance(@NotNull Project project) {
    return project.getService(CoverageDataManager.class);
  }

  /** Makes the suite of the configuration's coverage file its current one; only for runs with coverage runner settings. */
  public void processGatheredCoverage(@NotNull RunConfigurationBase<?> configuration, @Nullable RunnerSettings runnerSettings) {
    if (!(runnerSettings instanceof CoverageRunnerData)) return;
    CoverageEnabledConfiguration coverageConfiguration = CoverageEnabledConfiguration.getOrCreate(configuration);
    CoverageRunner runner = coverageConfiguration.getCoverageRunner();
    String path = coverageConfiguration.getCoverageFilePath();
    if (runner == null || path == null) return;
    coverageConfiguration.setCurrentCoverageSuite(coverageConfiguration.getCoverageEngine()
      .createCoverageSuite(runner, configuration.getName(), () -> path, coverageConfiguration));
  }
}
