// Stand-in for the host's coverage framework CoverageEnabledConfiguration: a run configuration's coverage settings, kept with the configuration.
package com.intellij.execution.configurations.coverage;

import com.intellij.coverage.CoverageEngine;
import com.intellij.coverage.CoverageRunner;
import com.intellij.coverage.CoverageSuite;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

public class CoverageEnabledConfiguration {
  private static final Key<CoverageEnabledConfiguration> COVERAGE_KEY = Key.create("com.intellij.coverage");

  private final RunConfigurationBase<?> myConfiguration;
  private CoverageEngine myCoverageEngine;
  private CoverageRunner myCoverageRunner;
  private CoverageSuite myCurrentCoverageSuite;

  public CoverageEnabledConfiguration(@NotNull RunConfigurationBase<?> configuration, @NotNull CoverageEngine coverageEngine) {
    myConfiguration = configuration;
    myCoverageEngine = coverageEngine;
  }

  /** Settings whose engine is the first registered one that applies to the configuration. */
  public CoverageEnabledConfiguration(@NotNull RunConfigurationBase<?> configuration) {
    myConfiguration = configuration;
  }

  /** The configuration's coverage settings, made by the first registered engine that applies to it. */
  public static @NotNull CoverageEnabledConfiguration getOrCreate(@NotNull RunConfigurationBase<?> runConfiguration) {
    CoverageEnabledConfiguration configuration = runConfiguration.getUserData(COVERAGE_KEY);
    if (configuration == null) {
      for (CoverageEngine engine : CoverageEngine.EP_NAME.getExtensionList()) {
        if (engine.isApplicableTo(runConfiguration)) {
          configuration = engine.createCoverageEnabledConfiguration(runConfiguration);
          break;
        }
      }
      if (configuration == null) throw new IllegalStateException("no coverage engine for " + runConfiguration.getName());
      runConfiguration.putUserData(COVERAGE_KEY, configuration);
    }
    return configuration;
  }

  public @NotNull RunConfigurationBase<?> getConfiguration() {
    return myConfiguration;
  }

  public @NotNull CoverageEngine getCoverageEngine() {
    if (myCoverageEngine == null) {
      myCoverageEngine = CoverageEngine.EP_NAME.getExtensionList().stream().filter(engine -> engine.isApplicableTo(myConfiguration))
        .findFirst().orElseThrow();
    }
    return myCoverageEngine;
  }

  public @Nullable CoverageRunner getCoverageRunner() {
    return myCoverageRunner;
  }

  public void setCoverageRunner(@Nullable CoverageRunner coverageRunner) {
    myCoverageRunner = coverageRunner;
  }

  /** The data file in the system folder's coverage folder, named by the configuration and the runner's extension; null without a runner. */
  public @Nullable String getCoverageFilePath() {
    if (myCoverageRunner == null) return null;
    return new File(PathManager.getSystemPath(), "coverage/" + myConfiguration.getName().replaceAll("[^\\w.-]", "_") + "." +
                                                 myCoverageRunner.getDataFileExtension()).getPath();
  }

  public @Nullable CoverageSuite getCurrentCoverageSuite() {
    return myCurrentCoverageSuite;
  }

  public void setCurrentCoverageSuite(@Nullable CoverageSuite suite) {
    myCurrentCoverageSuite = suite;
  }
}
