/*
 * Coverage settings for a run configuration, tied at construction to the Vitest coverage runner so
 * that collection goes through it.
 */
package com.intellij.javascript.testing.vitest.coverage

import com.intellij.coverage.CoverageRunner
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration

class VitestCoverageEnabledConfiguration(configuration: RunConfigurationBase<*>) :
  CoverageEnabledConfiguration(configuration) {

  init {
    coverageRunner = CoverageRunner.getInstance(VitestCoverageRunner::class.java)
  }
}
