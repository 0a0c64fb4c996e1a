/*
 * Connects the IDE's coverage framework to JavaScript Debug run configurations. Only those
 * configurations are accepted, each is given WipCoverageRunner as its runner, and every suite this
 * engine creates is a WipCoverageSuite in the configuration's project.
 */
package com.intellij.javascript.debugger.coverage

import com.intellij.coverage.CoverageEngine
import com.intellij.coverage.CoverageFileProvider
import com.intellij.coverage.CoverageRunner
import com.intellij.coverage.CoverageSuite
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration
import com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration

/**
 * Coverage of JavaScript Debug configurations run with the Coverage executor: gathered over the
 * DevTools protocol by WipCoverageProgramRunner and read back from LCOV by WipCoverageRunner.
 */
class WipCoverageEngine : CoverageEngine() {
  override fun isApplicableTo(conf: RunConfigurationBase<*>): Boolean = conf is JavaScriptDebugConfiguration

  override fun getPresentableText(): String = "JavaScript Debug Coverage"

  override fun createCoverageEnabledConfiguration(conf: RunConfigurationBase<*>): CoverageEnabledConfiguration {
    val configuration = CoverageEnabledConfiguration(conf, this)
    // The runner is looked up by its class rather than built here, so each coverage-enabled
    // configuration refers to that same WipCoverageRunner instance.
    configuration.coverageRunner = CoverageRunner.getInstance(WipCoverageRunner::class.java)
    return configuration
  }

  /**
   * Each call makes a new suite, timestamped with the current time in milliseconds.
   */
  override fun createCoverageSuite(covRunner: CoverageRunner,
                                   name: String,
                                   coverageDataFileProvider: CoverageFileProvider,
                                   config: CoverageEnabledConfiguration): CoverageSuite =
    WipCoverageSuite(covRunner, name, coverageDataFileProvider, System.currentTimeMillis(), false, false, false,
                     config.configuration.project, this)
}
