package com.intellij.javascript.jest

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.io.FileUtil
import java.io.File

/**
 * Turns on jest's coverage when the run is started with the coverage executor: an LCOV report in a fresh temporary
 * folder, kept on the run's environment for the coverage view to read and removed with it.
 */
object JestCoverageConfigurator {
  private const val COVERAGE_EXECUTOR_ID = "Coverage"

  @JvmField
  val COVERAGE_DIRECTORY_KEY: Key<File> = Key.create("jest.coverage.directory")

  @JvmStatic
  fun configure(environment: ExecutionEnvironment, targetRun: NodeTargetRun) {
    if (environment.executor?.id != COVERAGE_EXECUTOR_ID) {
      return
    }
    val coverageDir = java.nio.file.Files.createTempDirectory("jest-coverage").toFile()
    environment.putUserData(COVERAGE_DIRECTORY_KEY, coverageDir)
    Disposer.register(environment) { FileUtil.delete(coverageDir) }
    val commandLine = targetRun.commandLineBuilder
    commandLine.addParameter("--coverage")
    commandLine.addParameter("--coverageReporters=lcov")
    commandLine.addParameter("--coverageDirectory=" + coverageDir.absolutePath)
  }
}
