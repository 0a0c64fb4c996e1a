/*
 * Runs real Jest through node's Run runner. npm installs jest 29 into a temp folder, and a
 * configuration from the registered Jest type gets node, that package, the folder and a scope. The
 * first test checks console text, stdout link lines and the result tree, then reruns with a
 * single-test scope. The second runs under the coverage executor and checks the report folder's
 * lifetime, and the third checks which files prefer a Jest configuration; missing node or a failed
 * install skips a test.
 */
package com.intellij.javascript.jest

import com.intellij.coverage.CoverageExecutor
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.testframework.sm.runner.SMTestProxy
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.execution.ui.RunContentManager
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.javascript.testing.runScope.JsTestRunScopeKind
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/** A Jest run configuration, made from the registered type, runs a real jest through node's Run runner into the test tree. */
class JestRunConfigurationTest {
  /**
   * Writes a package.json so npm installs into this folder, then installs jest 29. Returns false
   * when npm cannot start, takes over 180 seconds, exits non-zero or leaves no node_modules/jest.
   */
  private fun installJest(dir: Path): Boolean {
    Files.writeString(dir.resolve("package.json"), """{"name": "jest-run-test", "version": "1.0.0"}""")
    // ProcessBuilder does not go through a shell, so on Windows the npm.cmd wrapper has to be
    // named explicitly.
    val npm = if (System.getProperty("os.name").startsWith("Windows")) "npm.cmd" else "npm"
    val process = try {
      ProcessBuilder(npm, "install", "jest@29", "--no-audit", "--no-fund").directory(dir.toFile()).redirectErrorStream(true)
        .redirectOutput(dir.resolve("npm.log").toFile()).start()
    }
    catch (e: java.io.IOException) {
      return false
    }
    // exitValue is read only after waitFor reports that the process has ended, because on a
    // running process it throws.
    return process.waitFor(180, TimeUnit.SECONDS) && process.exitValue() == 0 && Files.isDirectory(dir.resolve("node_modules/jest"))
  }

  @Test
  fun `a jest test file runs from its run configuration and its results make the test tree`(@TempDir dir: Path) {
    val node = NodeJsLocalInterpreterType.findNodeInPath()
    assumeTrue(node != null, "no node on PATH")
    assumeTrue(installJest(dir), "jest could not be installed (offline?)")
    // The file's second line holds the console.log that the location checks below expect, and
    // subtracts fails on purpose since 3 - 1 is 2.
    val testFile = Files.writeString(dir.resolve("math.test.js"), """
      describe('math', () => {
        it('adds', () => { console.log('adding'); expect(1 + 2).toBe(3); });
        it('subtracts', () => { expect(3 - 1).toBe(1); });
      });
    """.trimIndent() + "\n")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val type = ConfigurationTypeUtil.findConfigurationType(JestConfigurationType::class.java)
    val configuration = type.createTemplateConfiguration(project) as JestRunConfiguration
    // A TEST_FILE scope runs the whole file with the installed jest package and dir as the working
    // folder.
    configuration.runSettings = JestRunSettings.Builder()
      .setInterpreterRef(NodeJsInterpreterRef.create(node!!))
      .setJestPackage(NodePackage(dir.resolve("node_modules/jest").toString()))
      .setWorkingDir(dir.toString())
      .scope { it.kind(JsTestRunScopeKind.TEST_FILE).testFilePath(testFile.toString()) }
      .build()
    // Exactly one registered runner must accept the configuration for the Run executor.
    val runner = ExtensionPointName<ProgramRunner<*>>("com.intellij.programRunner").extensionList
      .single { it.canRun(DefaultRunExecutor.EXECUTOR_ID, configuration) }

    val contentManager = RunContentManager.getInstance(project)
    val printed = ByteArrayOutputStream()
    val out = System.out
    // Stdout is captured during the run because the link lines checked below are printed there;
    // autoflush puts each line into the buffer as it is written.
    System.setOut(PrintStream(printed, true))
    val descriptor = try {
      runner.execute(ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, project, configuration))
      val deadline = System.currentTimeMillis() + 30_000
      while (contentManager.allDescriptors.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(100)
      // Waits up to 30 seconds for the run tab and up to 120 seconds for jest to end, all while
      // stdout is still captured.
      contentManager.allDescriptors.single().also { assertTrue(it.processHandler!!.waitFor(120_000), "jest did not finish") }
    }
    finally {
      // Restored in finally so that a failed wait does not leave System.out pointing at the
      // buffer.
      System.setOut(out)
    }
    // jest's coloured console.log location shows without colour escapes, and the console links it into the test file
    val consoleText = (descriptor.executionConsole as SMTRunnerConsoleView).editor.document.text
    // console.log shows as a header, then the indented message, then a stack line at
    // math.test.js:2: followed by the column.
    assertTrue("  console.log\n    adding\n" in consoleText && "at Object.log (math.test.js:2:" in consoleText, consoleText)
    // A stdout link line must map the relative math.test.js:2: location to the file's absolute
    // path at the same line.
    assertTrue(printed.toString().lines().any { it.startsWith("link: math.test.js:2:") && it.contains("$testFile:2:") }, printed.toString())
    // the failed test's message and diff print without their colour escapes
    assertTrue("Expected: 1\nReceived: 2\n" in consoleText, consoleText)
    val root = (descriptor.executionConsole as SMTRunnerConsoleView).resultsViewer.root as SMTestProxy
    // The root holds one node for the test file, and that node holds the describe suite.
    val fileSuite = root.children.single()
    assertEquals("math.test.js", fileSuite.name)
    val suite = fileSuite.children.single()
    assertEquals("math", suite.name)
    assertEquals(listOf("adds", "subtracts"), suite.children.map { it.name })
    val (adds, subtracts) = suite.children
    assertTrue(adds.isPassed)
    assertTrue(subtracts.isDefect)
    assertTrue(subtracts.errorMessage!!.contains("toBe"), subtracts.errorMessage)
    assertEquals("test://" + testFile.toString().replace(".", "\\.") + ".math.subtracts", subtracts.locationUrl)

    // a test scope runs that test alone: its names become an anchored --testNamePattern with their regex characters escaped
    val namesFile = Files.writeString(dir.resolve("names.test.js"), """
      describe('a.b', () => {
        it('x (1+1)', () => { expect(1 + 1).toBe(2); });
        it('x', () => { expect(1).toBe(2); });
      });
    """.trimIndent() + "\n")
    // Both names carry regex characters: the dot in a.b, and the parentheses and plus in x (1+1).
    // Unescaped, (1+1) would be a group matching 11 rather than the literal title.
    configuration.runSettings = configuration.runSettings.builder()
      .scope { it.kind(JsTestRunScopeKind.TEST).testFilePath(namesFile.toString()).testNames(listOf("a.b", "x (1+1)")) }
      .build()
    runner.execute(ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, project, configuration))
    val scopedDeadline = System.currentTimeMillis() + 30_000
    // Waits up to 30 seconds for a second run tab, and last then picks it.
    while (contentManager.allDescriptors.size < 2 && System.currentTimeMillis() < scopedDeadline) Thread.sleep(100)
    val scoped = contentManager.allDescriptors.last()
    assertTrue(scoped.processHandler!!.waitFor(120_000), "jest did not finish")
    val scopedSuite = ((scoped.executionConsole as SMTRunnerConsoleView).resultsViewer.root as SMTestProxy).children.single().children.single()
    // Both tests stay in the tree in file order: x (1+1) ran and passed, while x, which would
    // fail, is marked ignored.
    val (ran, skipped) = scopedSuite.children
    assertEquals(listOf("x (1+1)", "x"), listOf(ran.name, skipped.name))
    assertTrue(ran.isPassed)
    assertTrue(skipped.isIgnored)
  }

  @Test
  fun `a coverage run keeps its lcov report folder on its environment and removes it with the run`(@TempDir dir: Path) {
    val node = NodeJsLocalInterpreterType.findNodeInPath()
    assumeTrue(node != null, "no node on PATH")
    assumeTrue(installJest(dir), "jest could not be installed (offline?)")
    val testFile = Files.writeString(dir.resolve("one.test.js"), "it('one', () => { expect(1).toBe(1); });\n")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val configuration = JestConfigurationType.getInstance().createTemplateConfiguration(project) as JestRunConfiguration
    configuration.runSettings = JestRunSettings.Builder()
      .setInterpreterRef(NodeJsInterpreterRef.create(node!!))
      .setJestPackage(NodePackage(dir.resolve("node_modules/jest").toString()))
      .setWorkingDir(dir.toString())
      .scope { it.kind(JsTestRunScopeKind.TEST_FILE).testFilePath(testFile.toString()) }
      .build()
    val runner = ExtensionPointName<ProgramRunner<*>>("com.intellij.programRunner").extensionList
      .single { it.canRun(DefaultRunExecutor.EXECUTOR_ID, configuration) }
    // The coverage executor in place of Run makes this a coverage run, and the environment is kept
    // so its user data can be read and it can be disposed.
    val environment = ExecutionEnvironment(CoverageExecutor(), runner, project, configuration)
    runner.execute(environment)
    val contentManager = RunContentManager.getInstance(project)
    val deadline = System.currentTimeMillis() + 30_000
    while (contentManager.allDescriptors.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(100)
    assertTrue(contentManager.allDescriptors.single().processHandler!!.waitFor(120_000), "jest did not finish")
    // The report folder is stored on the environment under this key.
    val reportDir = environment.getUserData(JestCoverageConfigurator.COVERAGE_DIRECTORY_KEY)!!
    // The lcov report must be in that folder once the run has ended.
    assertTrue(reportDir.resolve("lcov.info").isFile, reportDir.toString())
    // Disposing the environment must delete the report folder.
    Disposer.dispose(environment)
    assertFalse(reportDir.exists(), reportDir.toString())
  }

  @Test
  fun `a jest configuration is preferred only for files that import the quoted @jest-globals module`(@TempDir dir: Path) {
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val configuration = JestConfigurationType.getInstance().createTemplateConfiguration(project) as JestRunConfiguration
    fun preferredFor(text: String): Boolean {
      // Each text is written to its own file, named by the text's hash code.
      val file = Files.writeString(dir.resolve("t${text.hashCode()}.test.js"), text)
      val psiFile = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(file.toString())!!)!!
      // The same configuration stands on the other side of the comparison, so only the file
      // decides.
      return configuration.isPreferredOver(configuration, psiFile)
    }
    // An ES import and a require, with single or double quotes around @jest/globals, both make
    // Jest preferred.
    assertTrue(preferredFor("import { expect } from '@jest/globals';\n"))
    assertTrue(preferredFor("const { expect } = require(\"@jest/globals\");\n"))
    // A mention in a comment is not a quoted import, and a plain test call names no module, so
    // neither prefers Jest.
    assertFalse(preferredFor("// uses @jest/globals\n"))
    assertFalse(preferredFor("test('a', () => {});\n"))
  }
}
