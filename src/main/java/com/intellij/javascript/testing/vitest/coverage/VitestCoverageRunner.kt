/*
 * Loads Vitest coverage session files into a ProjectData for the coverage framework. Paths are
 * resolved against workingDirectory, and targetRun is passed on to CoverageProjectDataLoader. Both
 * fields are assigned from outside and only take effect if set before loadCoverageData runs. The
 * runner accepts only VitestCoverageEngine and reads files with the "info" extension.
 */
package com.intellij.javascript.testing.vitest.coverage

import com.intellij.coverage.CoverageEngine
import com.intellij.coverage.CoverageRunner
import com.intellij.coverage.CoverageSuite
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.javascript.testing.CoverageProjectDataLoader
import com.intellij.openapi.diagnostic.Logger
import com.intellij.rt.coverage.data.ProjectData
import java.io.File

class VitestCoverageRunner : CoverageRunner() {
  var workingDirectory: String? = null
  var targetRun: NodeTargetRun? = null

  override fun loadCoverageData(sessionDataFile: File, baseCoverageSuite: CoverageSuite?): ProjectData? {
    // With no working directory set, paths resolve against the process's current directory ".".
    val basePathDir = File(workingDirectory ?: ".")
    return try {
      CoverageProjectDataLoader.readProjectData(sessionDataFile, basePathDir, targetRun)
    } catch (e: Exception) {
      // Any read failure is logged and turned into a null result instead of propagating.
      LOG.warn("Can't read coverage data", e)
      null
    }
  }

  override fun getPresentableName(): String = "Vitest"

  override fun getId(): String = "VitestJavaScriptTestRunnerCoverage"

  override fun getDataFileExtension(): String = "info"

  override fun acceptsCoverageEngine(engine: CoverageEngine): Boolean = engine is VitestCoverageEngine

  companion object {
    private val LOG = Logger.getInstance(VitestCoverageRunner::class.java)

    fun findInstance(): VitestCoverageRunner = getInstance(VitestCoverageRunner::class.java) as VitestCoverageRunner
  }
}
