// Stand-in for the host's coverage framework CoverageEngine: the kind of coverage a run configuration gathers.
package com.intellij.coverage;

import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CoverageEngine {
  public static final ExtensionPointName<CoverageEngine> EP_NAME = new ExtensionPointName<>("com.intellij.coverageEngine");

  public abstract boolean isApplicableTo(@NotNull RunConfigurationBase<?> conf);

  public abstract @NotNull CoverageEnabledConfiguration createCoverageEnabledConfiguration(@NotNull RunConfigurationBase<?> conf);

  public abstract @Nullable CoverageSuite createCoverageSuite(@NotNull CoverageRunner covRunner, @NotNull String name,
                                                              @NotNull CoverageFileProvider coverageDataFileProvider,
                                                              @NotNull CoverageEnabledConfiguration config);
}
