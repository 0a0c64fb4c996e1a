/*
 * Checks Playwright configurations made from context and a real run of one. configurationsFor asks
 * the registered producers about a spec file's PSI and keeps the Playwright configurations. The
 * first two tests vary the package.json dependencies. The third installs @playwright/test with npm
 * and runs the produced configuration with node set, then runs it again with a single-test scope,
 * using a local helper that waits for the run tab each run adds.
 */
package com.intellij.aqua.runners.playwright.js

import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.process.BaseProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.testframework.sm.runner.SMTestProxy
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.execution.ui.RunContentManager
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.javascript.testing.runScope.JsTestRunScope
import com.intellij.javascript.testing.runScope.JsTestRunScopeKind
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/**
 * The registered producer makes a Playwright configuration from a spec file of a Playwright package, and none without Playwright;
 * run by node's Run runner, `playwright test` with the written reporter makes the test tree (the tests use no browser).
 */
class PlaywrightRunConfigurationTest {
  /**
   * Shared by all three tests. The spec's third line holds the adds test, which the scoped run
   * relies on, and subtracts fails on purpose since 3 - 1 is 2.
   */
  private val spec = """
    const { test, expect } = require('@playwright/test');
    test.describe('math', () => {
      test('adds', () => { console.log('adding'); expect(1 + 2).toBe(3); });
      test('subtracts', () => { expect(3 - 1).toBe(1); });
    });
  """.trimIndent() + "\n"

  /**
   * A null list from the context counts as empty, so the result is a list, possibly empty, never
   * null.
   */
  private fun configurationsFor(project: Project, file: Path) =
    ConfigurationContext(PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(file.toString())!!))
      .configurationsFromContext.orEmpty().map { it.configuration }.filterIsInstance<PlaywrightRunConfiguration>()

  @Test
  fun `a spec file of a package without playwright makes no playwright configuration`(@TempDir dir: Path) {
    // Only mocha is a dependency here, so no Playwright configuration may be produced for the
    // spec.
    Files.writeString(dir.resolve("package.json"), """{"name": "no-playwright", "devDependencies": {"mocha": "^10.0.0"}}""")
    val specFile = Files.writeString(dir.resolve("math.spec.js"), spec)
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!

    assertEquals(emptyList<PlaywrightRunConfiguration>(), configurationsFor(project, specFile))
  }

  @Test
  fun `a spec file of a playwright package makes a playwright configuration of that file`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("package.json"), """{"name": "with-playwright", "devDependencies": {"@playwright/test": "^1.40.0"}}""")
    val specFile = Files.writeString(dir.resolve("math.spec.js"), spec)
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!

    val settings = configurationsFor(project, specFile).single().settings
    val scope = settings.scope
    // The working folder is dir, which holds both the package.json and the spec.
    assertEquals(dir.toString(), settings.workingDir)
    assertEquals(JsTestRunScopeKind.TEST_FILE, scope.kind)
    assertEquals(specFile.toString(), scope.testFilePath)
  }

  @Test
  fun `a spec file runs from its configuration into the test tree, and a test scope runs that test alone`(@TempDir dir: Path) {
    val node = NodeJsLocalInterpreterType.findNodeInPath()
    assumeTrue(node != null, "no node on PATH")
    Files.writeString(dir.resolve("package.json"), """{"name": "with-playwright", "version": "1.0.0"}""")
    // Installs a real @playwright/test 1.x into the folder, with its output going to npm.log.
    val npm = ProcessBuilder("npm", "install", "@playwright/test@1", "--no-audit", "--no-fund").directory(dir.toFile())
      .redirectErrorStream(true).redirectOutput(dir.resolve("npm.log").toFile()).start()
    // A timeout or a failed install skips the test; exitValue is read only once waitFor says the
    // process has ended.
    assumeTrue(npm.waitFor(180, TimeUnit.SECONDS) && npm.exitValue() == 0, "@playwright/test could not be installed (offline?)")
    val specFile = Files.writeString(dir.resolve("math.spec.js"), spec)
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val configuration = configurationsFor(project, specFile).single()
    // Sets the node found on PATH as the interpreter, through a builder made from the produced
    // settings.
    configuration.settings = configuration.settings.builder().apply { interpreterRef = NodeJsInterpreterRef.create(node!!) }.build()

    // Runs the current configuration with the Run executor and returns the new run's tree root and
    // process command line. It counts run tabs first, so a second call waits for its own tab
    // rather than finding the first run's.
    fun run(): Pair<SMTestProxy, String> {
      val runner = ExtensionPointName<ProgramRunner<*>>("com.intellij.programRunner").extensionList
        .single { it.canRun(DefaultRunExecutor.EXECUTOR_ID, configuration) }
      val contentManager = RunContentManager.getInstance(project)
      val before = contentManager.allDescriptors.size
      runner.execute(ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, project, configuration))
      val deadline = System.currentTimeMillis() + 30_000
      // Polls every 100 ms for up to 30 seconds until a tab is added; last then picks the newest
      // one.
      while (contentManager.allDescriptors.size == before && System.currentTimeMillis() < deadline) Thread.sleep(100)
      val descriptor = contentManager.allDescriptors.last()
      assertTrue(descriptor.processHandler!!.waitFor(120_000), "playwright did not finish")
      val root = (descriptor.executionConsole as SMTRunnerConsoleView).resultsViewer.root as SMTestProxy
      // The command line is read from the process handler, which must be a BaseProcessHandler.
      return root to (descriptor.processHandler as BaseProcessHandler<*>).commandLine
    }

    // The file node is picked by name among the root's children, and it must hold exactly one
    // suite.
    val suite = run().first.children.single { it.name == "math.spec.js" }.children.single()
    assertEquals("math", suite.name)
    assertEquals(listOf("adds", "subtracts"), suite.children.map { it.name })
    val (adds, subtracts) = suite.children
    assertTrue(adds.isPassed)
    assertTrue(subtracts.isDefect)
    // Playwright's failure message names the toBe matcher; the message itself is passed along to
    // show when the check fails.
    assertTrue(subtracts.errorMessage!!.contains("toBe"), subtracts.errorMessage)
    assertEquals("test://" + specFile.toString().replace(".", "\\.") + ".math.subtracts", subtracts.locationUrl)
    // a test's own console output shows in the run's console
    val console = (RunContentManager.getInstance(project).allDescriptors.last().executionConsole as SMTRunnerConsoleView).editor.document.text
    // The test's console.log('adding') must appear as a whole line in the last run's console text.
    assertTrue("adding\n" in console, console)

    // a test scope gives playwright the test's line in the file (test.describe makes a suite), so only that test runs
    configuration.settings = configuration.settings.builder().scope(
      JsTestRunScope.Builder().kind(JsTestRunScopeKind.TEST).testFilePath(specFile.toString()).testNames(listOf("math", "adds")).build()).build()
    // The scope names the suite and the test, and this second call waits for the new tab it adds.
    val (root, commandLine) = run()
    // The scoped run hands playwright file:line, and the spec's third line is where test('adds')
    // stands, after the require and describe lines.
    assertTrue(commandLine.contains("math.spec.js:3"), commandLine)
    val scoped = root.children.single { it.name == "math.spec.js" }.children.single()
    // Only adds reaches the tree, and it passes, so subtracts never ran.
    assertEquals(listOf("adds"), scoped.children.map { it.name })
    assertTrue(scoped.children.single().isPassed)
  }
}
