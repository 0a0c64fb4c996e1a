package com.intellij.javascript.jest

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.javascript.nodejs.execution.NodeTargetRun

/**
 * Turns on jest's coverage when the run is started with the coverage executor: an LCOV report in a fresh temporary
 * folder, which the coverage view then reads.
 */
object JestCoverageConfigurator {
  private const val COVERAGE_EXECUTOR_ID = "Coverage"

  @JvmStatic
  fun configure(environment: ExecutionEnvironment, targetRun: NodeTargetRun) {
    if (environment.executor?.id != COVERAGE_EXECUTOR_ID) {
      return
    }
    val coverageDir = java.nio.file.Files.createTempDirectory("jest-coverage").toFile()
    val commandLine = targetRun.commandLineBuilder
    commandLine.addParameter("--coverage")
    commandLine.addParameter("--coverageReporters=lcov")
    commandLine.addParameter("--coverageDirectory=" + coverageDir.absolutePath)
  }
}
