/*
 * Runs a real node script through the registered Node run runner, using a run configuration made
 * only for these tests. It also checks which runner accepts what, and how a remote stack frame
 * maps back to a local file. ScriptConfiguration builds its process in startProcess through
 * NodeTargetRun. In createExecutionResult it attaches a listener that gathers stdout and records
 * the exit code. The test thread waits on the terminated latch before it reads exitCode and
 * output, which the listener writes from the process's side. The last test builds a NodeTargetRun
 * on a remote interpreter with a path mapper, then asks the stack trace filter to resolve a file
 * URL.
 */
package com.intellij.javascript.nodejs.execution

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.SimpleConfigurationType
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.target.local.LocalTargetEnvironmentRequest
import com.intellij.execution.target.value.TargetValue
import com.intellij.javascript.debugger.CommandLineDebugConfigurator
import com.intellij.javascript.nodejs.NodeStackTraceFilter
import com.intellij.javascript.nodejs.debug.NodeDebugRunConfiguration
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.interpreter.NodeTargetRunSetup
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.javascript.nodejs.interpreter.remote.NodeJsRemoteInterpreter
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NotNullLazyValue
import com.intellij.util.PathMapper
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.swing.Icon

/** A Node.js script run from a node run configuration through the registered Run runner, with the machine's node. */
class NodeRunProgramRunnerTest {
  /**
   * Configuration type for ScriptConfiguration; asking it for its icon throws.
   */
  private object ScriptType : SimpleConfigurationType("NodeScriptTest", "Node script", null, NotNullLazyValue.createValue<Icon> { error("no icon") }) {
    // The template points at "." and has no arguments or environment.
    override fun createTemplateConfiguration(project: Project): RunConfiguration = ScriptConfiguration(project, this, "template", Path.of("."))
  }

  /** A node run configuration as the parts that own one write it: the state runs node through NodeTargetRun. */
  private class ScriptConfiguration(project: Project, factory: ConfigurationFactory, name: String, val script: Path)
    : AbstractNodeTargetRunProfile(project, factory, name), NodeDebugRunConfiguration {
    /**
     * Each entry becomes one parameter after the script, so "two words" stays a single argument.
     */
    var arguments: List<String> = emptyList()
    var env: Map<String, String> = emptyMap()
    /**
     * Filled from the process listener's thread, so every append holds this builder's lock.
     */
    val output = StringBuilder()
    /**
     * Counted down once when the process ends; waiting on it also makes exitCode, which is written
     * before the countdown, visible to the test thread.
     */
    val terminated = CountDownLatch(1)
    /**
     * Stays -1 until the process terminates.
     */
    var exitCode = -1

    /**
     * Null when there is no node on PATH; startProcess then fails at its non-null assertion, so
     * the test that starts a process checks for node first.
     */
    override fun getInterpreter(): NodeJsInterpreter? = NodeJsLocalInterpreterType.findNodeInPath()

    override fun getEnvData(): EnvironmentVariablesData = EnvironmentVariablesData.create(env, true)

    override fun createConfigurationEditor(): SettingsEditor<out AbstractNodeTargetRunProfile> = throw UnsupportedOperationException()

    override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState = object : NodeBaseRunProfileState {
      override fun startProcess(configurator: CommandLineDebugConfigurator?): ProcessHandler {
        val targetRun = NodeTargetRun(getInterpreter()!!, project, configurator, NodeTargetRunOptions.of(false, this@ScriptConfiguration))
        targetRun.envData = getEnvData()
        // The boolean picks where the option lands: the first test's expected lines pair false
        // with process.execArgv and true with NODE_OPTIONS.
        targetRun.addNodeOptions(false, TargetValue.fixed("--no-warnings"))
        targetRun.addNodeOptions(true, TargetValue.fixed("--max-old-space-size=100"))
        // The script path goes in first, so the script reads only the arguments from
        // process.argv.slice(2).
        targetRun.commandLineBuilder.addParameter(targetRun.path(script))
        arguments.forEach { targetRun.commandLineBuilder.addParameter(it) }
        return targetRun.startProcess()
      }

      override fun createExecutionResult(processHandler: ProcessHandler): ExecutionResult {
        processHandler.addProcessListener(object : ProcessAdapter() {
          override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
            if (outputType == ProcessOutputTypes.STDOUT) synchronized(output) { output.append(event.text) }
          }

          override fun processTerminated(event: ProcessEvent) {
            exitCode = event.exitCode
            terminated.countDown()
          }
        })
        // No console is given; the listener above is the only way output reaches the test.
        return DefaultExecutionResult(null, processHandler)
      }
    }
  }

  /**
   * Fails unless exactly one registered runner is a NodeRunProgramRunner.
   */
  private fun nodeRunner(): ProgramRunner<*> =
    ExtensionPointName<ProgramRunner<*>>("com.intellij.programRunner").extensionList.single { it is NodeRunProgramRunner }

  @Test
  fun `a node script runs from its run configuration with its arguments and environment, and its output is read`(@TempDir dir: Path) {
    assumeTrue(NodeJsLocalInterpreterType.findNodeInPath() != null, "no node on PATH")
    val report = Launcher.run(arrayOf(dir.toString())) {}
    val project = report.project!!
    val script = Files.writeString(dir.resolve("hello.js"),
                                   "console.log('args=' + process.argv.slice(2).join(','));\n" +
                                   "console.log('greeting=' + process.env.GREETING);\n" +
                                   "console.log('node options=' + process.execArgv.join(' '));\n" +
                                   "console.log('NODE_OPTIONS=' + process.env.NODE_OPTIONS);\n")
    val configuration = ScriptConfiguration(project, ScriptType, "hello", script).apply {
      arguments = listOf("one", "two words")
      env = mapOf("GREETING" to "hi")
    }
    val runner = nodeRunner()
    assertTrue(runner.canRun(DefaultRunExecutor.EXECUTOR_ID, configuration))

    runner.execute(ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, project, configuration))

    // A bounded wait, so a hanging node fails the test instead of blocking it; the output gathered
    // so far goes into the message.
    assertTrue(configuration.terminated.await(30, TimeUnit.SECONDS), "node did not finish: ${configuration.output}")
    assertEquals(0, configuration.exitCode)
    // Trimming and dropping blank lines removes line-ending differences and the final empty line,
    // leaving four lines, e.g. "args=one,two words" from argv.slice(2).join(',').
    val lines = configuration.output.lines().map { it.trim() }.filter { it.isNotEmpty() }
    // node options go on node's command line, those for the environment only into NODE_OPTIONS
    assertEquals(listOf("args=one,two words", "greeting=hi", "node options=--no-warnings", "NODE_OPTIONS=--max-old-space-size=100"), lines)
  }

  @Test
  fun `the node runner takes only node configurations and only the Run executor`(@TempDir dir: Path) {
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val runner = nodeRunner()
    val configuration = ScriptConfiguration(project, ScriptType, "hello", dir.resolve("hello.js"))
    // The same node configuration is refused for the Debug executor, and a profile that is not a
    // node configuration is refused for Run.
    assertFalse(runner.canRun(DefaultDebugExecutor.EXECUTOR_ID, configuration))
    assertFalse(runner.canRun(DefaultRunExecutor.EXECUTOR_ID, object : RunProfile { override fun getName() = "plain" }))
  }

  @Test
  fun `a stack frame of a remote node, printed as a file URL, links to the local file`(@TempDir dir: Path) {
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val script = Files.writeString(dir.resolve("app.js"), "throw new Error()\n")
    // Maps only remote paths under /app/ into the temp dir, e.g. /app/app.js to <dir>/app.js;
    // local paths are never replaced.
    val mapper = object : PathMapper {
      override fun isEmpty() = false
      override fun canReplaceLocal(localPath: String) = false
      override fun convertToRemote(localPath: String) = localPath
      override fun canReplaceRemote(remotePath: String) = remotePath.startsWith("/app/")
      override fun convertToLocal(remotePath: String) = dir.resolve(remotePath.removePrefix("/app/")).toString()
      override fun convertToRemote(paths: Collection<String>) = paths.toList()
    }
    // A setup that uses that mapper and adds nothing to the command line.
    val setup = object : NodeTargetRunSetup(LocalTargetEnvironmentRequest(), mapper) {
      override fun configureCommandLine(targetRun: NodeTargetRun) {}
    }
    val targetRun = NodeTargetRun(NodeJsRemoteInterpreter("docker://node"), project, null, NodeTargetRunOptions.of(false), setup)
    // The filter turns the file URL into /app/app.js, and the mapper turns that into the script's
    // local path, which the found file's path must equal; the null cast picks the String?
    // overload.
    assertEquals(script.toString(), NodeStackTraceFilter(project, null as String?, targetRun).findFile("file:///app/app.js")?.path)
  }
}
