/*
 * Checks that a Vitest run configuration executed through the coverage program runner ends with a
 * coverage suite holding per-line hits. It also checks that the registered Vitest coverage runner
 * reads LCOV files on its own. The end-to-end test installs vitest and its V8 coverage package
 * with npm into a temporary folder and writes a small module and its test. It then runs the
 * configuration under the Coverage executor and polls the run content manager and the coverage
 * configuration until the run and its suite appear. The second test needs no node: it feeds a
 * hand-written LCOV file to the runner directly.
 */
package com.intellij.javascript.testing.vitest.coverage

import com.intellij.coverage.CoverageExecutor
import com.intellij.coverage.CoverageRunner
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.ui.RunContentManager
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.javascript.testing.runScope.JsTestRunScopeKind
import com.intellij.javascript.testing.vitest.VitestConfigurationType
import com.intellij.javascript.testing.vitest.VitestRunConfiguration
import com.intellij.javascript.testing.vitest.VitestRunSettings
import com.intellij.openapi.extensions.ExtensionPointName
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/** A Vitest configuration run with the Coverage executor reads vitest's lcov.info into the configuration's coverage suite. */
class VitestCoverageProgramRunnerTest {
  /**
   * Writes a minimal package.json so npm has a project root in the folder, then installs vitest 3
   * and its V8 coverage provider there. It returns false rather than throwing when npm cannot be
   * started, runs longer than 180 seconds, exits non-zero or leaves no coverage package behind, so
   * the caller can skip the test instead of failing it.
   */
  private fun installVitest(dir: Path): Boolean {
    Files.writeString(dir.resolve("package.json"), """{"name": "vitest-coverage-test", "version": "1.0.0"}""")
    // On Windows npm is a .cmd script, and ProcessBuilder does not add that extension by itself.
    val npm = if (System.getProperty("os.name").startsWith("Windows")) "npm.cmd" else "npm"
    val process = try {
      // stdout and stderr are merged into npm.log in the temporary folder, so the install cannot
      // block on a full pipe that nobody reads.
      ProcessBuilder(npm, "install", "vitest@3", "@vitest/coverage-v8@3", "--no-audit", "--no-fund").directory(dir.toFile())
        .redirectErrorStream(true).redirectOutput(dir.resolve("npm.log").toFile()).start()
    }
    catch (e: java.io.IOException) {
      return false
    }
    // The order of the && matters: exitValue is only asked once waitFor has reported the process
    // finished, since exitValue throws for a process that is still running.
    return process.waitFor(180, TimeUnit.SECONDS) && process.exitValue() == 0 && Files.isDirectory(dir.resolve("node_modules/@vitest/coverage-v8"))
  }

  @Test
  fun `a vitest run with coverage gives the line hits of the tested file`(@TempDir dir: Path) {
    val node = NodeJsLocalInterpreterType.findNodeInPath()
    assumeTrue(node != null, "no node on PATH")
    assumeTrue(installVitest(dir), "vitest could not be installed (offline?)")
    val source = Files.writeString(dir.resolve("math.js"), "export function add(a, b) {\n  return a + b;\n}\nexport function unused() {\n  return 0;\n}\n")
    val testFile = Files.writeString(dir.resolve("math.test.js"),
                                     "import { it, expect } from 'vitest';\nimport { add } from './math.js';\nit('adds', () => { expect(add(1, 2)).toBe(3); });\n")
    // Opens the temporary folder as the project the configuration belongs to.
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val configuration = ConfigurationTypeUtil.findConfigurationType(VitestConfigurationType::class.java)
      .createTemplateConfiguration(project) as VitestRunConfiguration
    // The interpreter is the node found on PATH and the vitest package is the one npm just
    // installed. --run makes vitest run the tests once and exit instead of staying in watch mode,
    // so the process handler below can finish.
    configuration.settings = VitestRunSettings.Builder(
      interpreterRef = NodeJsInterpreterRef.create(node!!),
      vitestPackage = NodePackage(dir.resolve("node_modules/vitest").toString()),
      workingDir = dir.toString(),
      vitestOptions = "--run",
    ).scope { it.kind(JsTestRunScopeKind.TEST_FILE).testFilePath(testFile.toString()) }.build()
    // single() fails the test unless exactly one registered program runner is a
    // VitestCoverageProgramRunner.
    val runner = ExtensionPointName<ProgramRunner<*>>("com.intellij.programRunner").extensionList.filterIsInstance<VitestCoverageProgramRunner>().single()
    // The runner accepts the configuration for the Coverage executor but not for the plain Run
    // executor.
    assertTrue(runner.canRun(CoverageExecutor.EXECUTOR_ID, configuration))
    assertFalse(runner.canRun(DefaultRunExecutor.EXECUTOR_ID, configuration))

    // execute returns before vitest has run, so the waits below poll for each stage with their own
    // deadlines.
    runner.execute(ExecutionEnvironment(CoverageExecutor(), runner, project, configuration))

    val contentManager = RunContentManager.getInstance(project)
    var deadline = System.currentTimeMillis() + 30_000
    // Waits up to 30 seconds for the run's content descriptor to appear. The next line then
    // requires exactly one descriptor and gives its process up to 120 seconds to end.
    while (contentManager.allDescriptors.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(100)
    assertTrue(contentManager.allDescriptors.single().processHandler!!.waitFor(120_000), "vitest did not finish")
    val coverage = CoverageEnabledConfiguration.getOrCreate(configuration)
    deadline = System.currentTimeMillis() + 10_000
    // The coverage suite is attached after the process ends, so it is polled for up to 10 seconds
    // more; a suite still null after that fails on the !!.
    while (coverage.currentCoverageSuite == null && System.currentTimeMillis() < deadline) Thread.sleep(100)
    // Coverage data is looked up by the absolute path of math.js.
    val data = coverage.currentCoverageSuite!!.getCoverageData(null)!!.getClassData(source.toString())
    assertEquals(listOf(1, 1, 1, 1, 0, 0), (1..6).map { data.getLineData(it).hits })
  }

  @Test
  fun `the registered coverage runner reads relative LCOV paths against the run's working directory, an unreadable file as no data`(@TempDir dir: Path) {
    // The returned report is not used; only the application started by the run is needed for the
    // coverage runner lookup below.
    Launcher.run(arrayOf(dir.toString())) {}
    val runner = CoverageRunner.getInstance(VitestCoverageRunner::class.java)
    // The working directory must be set before loading, since it is the base that relative SF
    // paths are resolved against.
    runner.workingDirectory = dir.toString()
    val report = Files.writeString(dir.resolve("lcov.info"), "SF:src/a.js\nDA:1,2\nDA:3,0\nend_of_record\n").toFile()
    val data = runner.loadCoverageData(report, null)!!.getClassData(dir.resolve("src/a.js").toString())
    assertEquals(listOf(2, null, 0), (1..3).map { data.getLineData(it)?.hits })

    // A report file that does not exist yields null instead of an exception.
    assertNull(runner.loadCoverageData(dir.resolve("missing.info").toFile(), null))
  }
}
