/*
 * Runs a real node script through JsTestConsoleProperties and checks what is read from its output.
 * A configuration type and run profile made here supply only an interpreter; the first test starts
 * node itself, attaches an SM console, captures System.out while the process runs, and then
 * inspects the tree, the error navigation, the printed links and the rerun locations. The second
 * test needs no process and shows that getErrorNavigatable gives null when no stack-trace filter
 * was added.
 */
package com.intellij.javascript.testing

import com.intellij.execution.Executor
import com.intellij.execution.PsiLocation
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.SimpleConfigurationType
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil
import com.intellij.execution.testframework.sm.runner.SMTestProxy
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.javascript.nodejs.NodeStackTraceFilter
import com.intellij.javascript.nodejs.execution.AbstractNodeTargetRunProfile
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.javascript.nodejs.execution.NodeTargetRunOptions
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.javascript.testing.runConfiguration.AbstractJSTestRunProfileState
import com.intellij.javascript.testing.runConfiguration.JSRerunFailedTestsAction
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyValue
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.Icon

/** A node test script's ##teamcity messages read into the test tree through JS test console properties; the failed line, the rerun list and the console's links come from it. */
class JsTestConsolePropertiesTest {
  /**
   * A minimal configuration type whose icon is a lazy value that throws when read, so anything
   * that asks for the icon fails the test.
   */
  private object TestsType : SimpleConfigurationType("JsTestsTest", "JS tests", null, NotNullLazyValue.createValue<Icon> { error("no icon") }) {
    override fun createTemplateConfiguration(project: Project): RunConfiguration = TestsConfiguration(project, this)
  }

  /**
   * getInterpreter returns the node found on PATH, or null when there is none; the editor throws
   * and getState returns null, so the test builds and starts the process itself.
   */
  private class TestsConfiguration(project: Project, factory: ConfigurationFactory) : AbstractNodeTargetRunProfile(project, factory, "tests") {
    override fun getInterpreter(): NodeJsInterpreter? = NodeJsLocalInterpreterType.findNodeInPath()

    override fun createConfigurationEditor(): SettingsEditor<out AbstractNodeTargetRunProfile> = throw UnsupportedOperationException()

    override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState? = null
  }

  /**
   * Used only to call getFailedTestLocations on the finished console; createRunProfileState
   * returns null because no rerun is started.
   */
  private class RerunFailed(consoleView: SMTRunnerConsoleView, consoleProperties: JsTestConsoleProperties)
    : JSRerunFailedTestsAction(consoleView, consoleProperties) {
    override fun createRunProfileState(config: AbstractNodeTargetRunProfile, environment: ExecutionEnvironment): AbstractJSTestRunProfileState? = null
  }

  // the plainest reporter: runs two tests and prints what the test runners' reporters print
  private val script = """
    const assert = require('assert');
    const tc = s => s.replace(/\|/g, '||').replace(/'/g, "|'").replace(/\n/g, '|n').replace(/\r/g, '|r').replace(/\[/g, '|[').replace(/]/g, '|]');
    const file = tc(__filename.replace(/\./g, '\\.'));
    const tests = [
      ['adds', () => assert.strictEqual(1 + 1, 2)],
      ['subtracts', () => assert.strictEqual(2 - 1, 3)],
    ];
    console.log('some output');
    console.log(`##teamcity[testSuiteStarted name='math' locationHint='suite://${'$'}{file}.math']`);
    for (const [name, run] of tests) {
      console.log(`##teamcity[testStarted name='${'$'}{name}' locationHint='test://${'$'}{file}.math.${'$'}{name}']`);
      try { run(); } catch (e) { console.log(`##teamcity[testFailed name='${'$'}{name}' message='${'$'}{tc(e.message)}' details='${'$'}{tc(e.stack)}']`); }
      console.log(`##teamcity[testFinished name='${'$'}{name}']`);
    }
    console.log(`##teamcity[testSuiteFinished name='math']`);
  """.trimIndent() + "\n"

  @Test
  fun `a test run's service messages make the test tree, the failed line and the tests to rerun`(@TempDir dir: Path) {
    // assumeTrue skips the test instead of failing it when node is not on PATH.
    assumeTrue(NodeJsLocalInterpreterType.findNodeInPath() != null, "no node on PATH")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val testFile = Files.writeString(dir.resolve("math.test.js"), script)
    val configuration = TestsConfiguration(project, TestsType)
    val properties = JsTestConsoleProperties(configuration, "jsTests", DefaultRunExecutor.getRunExecutorInstance())
    // The stack-trace filter is what getErrorNavigatable and the console links below rely on; the
    // second test shows no navigatable without it.
    properties.addStackTraceFilter(NodeStackTraceFilter(project, dir.toFile()))
    val targetRun = NodeTargetRun(configuration.getInterpreter()!!, project, null, NodeTargetRunOptions.of(false, configuration))
    // The test file is the only argument given to node, passed through targetRun.path.
    targetRun.commandLineBuilder.addParameter(targetRun.path(testFile))
    val handler = targetRun.startProcess()
    // The console is attached before startNotify so that its listeners get the process output from
    // the start.
    val console = SMTestRunnerConnectionUtil.createAndAttachConsole("jsTests", handler, properties) as SMTRunnerConsoleView
    // The filters are copied from the properties to the console, so the printed failure is matched
    // against them.
    for (filter in properties.stackTrackFilters) console.addMessageFilter(filter)
    val printed = ByteArrayOutputStream()
    val out = System.out
    // Output is captured so that the link lines can be searched below; the finally block restores
    // System.out even when the wait fails.
    System.setOut(PrintStream(printed, true))
    try {
      handler.startNotify()
      // waitFor returns false when 30 seconds pass first, which fails the assertion.
      assertTrue(handler.waitFor(30_000), "node did not finish")
    }
    finally {
      System.setOut(out)
    }

    val root = console.resultsViewer.root as SMTestProxy
    assertTrue(root.isFinal)
    val suite = root.children.single()
    assertEquals("math", suite.name)
    assertEquals(listOf("adds", "subtracts"), suite.children.map { it.name })
    val (adds, subtracts) = suite.children
    assertTrue(adds.isPassed)
    assertTrue(subtracts.isDefect)
    // The message is the one node's assert.strictEqual gives for 2 - 1 against 3.
    assertTrue(subtracts.errorMessage!!.contains("1 !== 3"), subtracts.errorMessage)

    // the failed line: the stack trace's link into the test file, at the failing assertion
    val vFile = LocalFileSystem.getInstance().findFileByPath(testFile.toString())!!
    val psiFile = PsiManager.getInstance(project).findFile(vFile)!!
    // The navigatable comes from the failing test's stack trace and points into the test file.
    val descriptor = properties.getErrorNavigatable(PsiLocation(psiFile), subtracts.stacktrace!!) as OpenFileDescriptor
    assertEquals(vFile, descriptor.file)
    val text = Files.readString(testFile)
    // lastIndexOf from offset - 1, plus one, gives the start of the line holding the offset; on
    // the first line the search gives -1, so lineStart is 0.
    val lineStart = text.lastIndexOf('\n', descriptor.offset - 1) + 1
    assertTrue(text.substring(lineStart, text.indexOf('\n', lineStart)).contains("2 - 1, 3"))
    // the console's filters read the failure as printed, not its service message: the stack trace's line into the test file
    // is linked over its path and position alone
    val line = text.substring(0, lineStart).count { it == '\n' } + 1
    // The path is regex-escaped, and a line must read "link: <path>:<line>:<col> ->
    // <target>:<line>:<col>" with the same line on both sides.
    assertTrue(printed.toString().lines().any { Regex("link: ${Regex.escape(testFile.toString())}:$line:\\d+ -> .*:$line:\\d+").matches(it) },
               printed.toString())

    // rerun: the failed test's location, read back from its hint
    val failed = RerunFailed(console, properties).getFailedTestLocations()
    assertEquals(1, failed.size)
    assertEquals(testFile.toString(), failed[0].localTestFilePath)
    // The names come back from the location hint in order: the suite, then the test.
    assertEquals(listOf("math", "subtracts"), failed[0].testNames)
  }

  @Test
  fun `without a stack-trace filter no failed line is offered`(@TempDir dir: Path) {
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val testFile = Files.writeString(dir.resolve("a.test.js"), "test('a', () => {});\n")
    val properties = JsTestConsoleProperties(TestsConfiguration(project, TestsType), "jsTests", DefaultRunExecutor.getRunExecutorInstance())
    val psiFile = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(testFile.toString())!!)!!
    // Although the stack-trace frame names the file at 1:1, the result is null because the
    // properties were given no filter.
    assertNull(properties.getErrorNavigatable(PsiLocation(psiFile), "Error\n    at $testFile:1:1"))
  }
}
