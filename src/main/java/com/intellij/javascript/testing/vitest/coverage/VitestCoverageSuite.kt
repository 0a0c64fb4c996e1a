/*
 * Coverage suite tied to a VitestCoverageEngine, which getCoverageEngine returns whichever
 * constructor built the suite.
 */
package com.intellij.javascript.testing.vitest.coverage

import com.intellij.coverage.BaseCoverageSuite
import com.intellij.coverage.CoverageEngine
import com.intellij.coverage.CoverageFileProvider
import com.intellij.coverage.CoverageRunner
import com.intellij.openapi.project.Project

class VitestCoverageSuite : BaseCoverageSuite {

  private val _coverageEngine: VitestCoverageEngine

  /**
   * Only the engine is stored here, and the superclass is built through its no-argument
   * constructor.
   */
  constructor(coverageEngine: VitestCoverageEngine) {
    _coverageEngine = coverageEngine
  }

  /**
   * Passes the suite settings to BaseCoverageSuite, moving coverageRunner after trackTestFolders
   * to match the superclass parameter order.
   */
  constructor(
    coverageRunner: CoverageRunner?,
    name: String?,
    fileProvider: CoverageFileProvider?,
    lastCoverageTimeStamp: Long,
    coverageByTestEnabled: Boolean,
    tracingEnabled: Boolean,
    trackTestFolders: Boolean,
    project: Project?,
    coverageEngine: VitestCoverageEngine,
  ) : super(name, fileProvider, lastCoverageTimeStamp, coverageByTestEnabled, tracingEnabled, trackTestFolders,
            coverageRunner, project) {
    _coverageEngine = coverageEngine
  }

  override fun getCoverageEngine(): CoverageEngine = _coverageEngine
}
