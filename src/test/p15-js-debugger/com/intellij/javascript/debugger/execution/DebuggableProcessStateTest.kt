/*
 * Runs node through DebuggableProcessState, via a NodeState subclass that adds node's inspector
 * flag and the script to the base command line. NodeConfiguration supplies the executable, script,
 * working directory and one environment variable. execute takes a DebugPortConfigurator and yields
 * a result whose process handler gets its listeners before startNotify, so no output is missed.
 * The tests check the inspector port and environment in the output, that the console gives back
 * its configuration, and that both output streams reach the shown console. They also check that a
 * missing executable throws before anything starts.
 */
package com.intellij.javascript.debugger.execution

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.javascript.debugger.DebugPortConfigurator
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.util.Key
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import javax.swing.text.JTextComponent

class DebuggableProcessStateTest {
  private class NodeConfiguration(override val inputPath: String?, override val effectiveExePath: String?,
                                  override val effectiveWorkingDirectory: String?) : DebuggableProcessRunConfiguration, RunProfile {
    /**
     * The script prints this variable, so "hello" in the output shows the environment reached the
     * process.
     */
    override val envs = mapOf("GREETING" to "hello")
    override val isPassParentEnvs = true
    /**
     * Returns the path unchanged, so the node found on PATH is used as it is.
     */
    override fun correctExePath(exePath: String) = exePath
    override fun getName() = "app"
  }

  /** The part a run configuration adds: the inspector flag for the port, then the script. */
  private class NodeState(configuration: NodeConfiguration, environment: ExecutionEnvironment)
    : DebuggableProcessState<NodeConfiguration>(configuration, environment) {
    /**
     * The base setup runs first. --inspect goes before the script because node treats anything
     * after the script path as the script's own arguments.
     */
    override fun configureCommandLine(commandLine: GeneralCommandLine, debugPort: Int) {
      super.configureCommandLine(commandLine, debugPort)
      commandLine.addParameters("--inspect=$debugPort")
      addInputPathArg(commandLine)
    }
  }

  /**
   * Returns the first executable named node on PATH, or null, which makes the tests that need it
   * skip.
   */
  private fun findNode(): String? =
    System.getenv("PATH").split(java.io.File.pathSeparator).map { Path.of(it, "node") }.firstOrNull(Files::isExecutable)?.toString()

  @Test
  fun `a debugged process starts with its inspector on the port, its environment and a console that knows its configuration`(@TempDir folder: Path) {
    val node = findNode()
    assumeTrue(node != null, "node is not installed")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    Files.writeString(folder.resolve("app.js"), "console.log(process.env.GREETING)\n")
    val configuration = NodeConfiguration("app.js", node, folder.toString())
    // A server socket on port 0 gets a free port from the system and is closed right away, leaving
    // the port for node.
    val port = ServerSocket(0).use { it.localPort }

    val result = NodeState(configuration, ExecutionEnvironment(project, configuration))
      .execute(DebugPortConfigurator.new(port)).blockingGet(10, TimeUnit.SECONDS)!!
    val output = StringBuffer()
    // Released once node's inspector banner appears in the collected output.
    val listening = java.util.concurrent.CountDownLatch(1)
    result.processHandler.addProcessListener(object : ProcessListener {
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        output.append(event.text)
        if (output.contains("Debugger listening on ws://")) listening.countDown()
      }
    })
    result.processHandler.startNotify()
    try {
      assertTrue(listening.await(20, TimeUnit.SECONDS), output.toString())
      assertTrue(output.contains(":$port/"), output.toString())
      assertTrue(result.processHandler.waitFor(20000))
      assertTrue(output.contains("hello"), output.toString())
      // The console, queried as a DataProvider, returns the very configuration the run was built
      // from.
      assertSame(configuration, (result.executionConsole as DataProvider).getData(LangDataKeys.RUN_PROFILE.name))
    }
    finally {
      result.processHandler.destroyProcess()
    }
  }

  @Test
  fun `the shown console takes the process's two streams at once and its area shows all of its document`(@TempDir folder: Path) {
    val node = findNode()
    assumeTrue(node != null, "node is not installed")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // Three hundred rounds, each printing one stdout and one stderr line: 600 lines in all.
    Files.writeString(folder.resolve("app.js"), "for (let i = 0; i < 300; i++) { console.log('out ' + i); console.error('err ' + i) }\n")
    val configuration = NodeConfiguration("app.js", node, folder.toString())
    val result = NodeState(configuration, ExecutionEnvironment(project, configuration))
      .execute(DebugPortConfigurator.new(ServerSocket(0).use { it.localPort })).blockingGet(10, TimeUnit.SECONDS)!!
    val console = result.executionConsole as ConsoleViewImpl
    // Reading the component builds the console's UI, as showing it in a run window would.
    console.component // shown, as the run window shows it
    val output = StringBuffer()
    result.processHandler.addProcessListener(object : ProcessListener {
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        output.append(event.text)
      }
    })
    result.processHandler.startNotify()
    try {
      val deadline = System.currentTimeMillis() + 20000
      // Polls every 10 ms for up to 20 seconds for the exit message, which appears in the
      // handler's text after node exits.
      while (!output.contains("Process finished with exit code 0") && System.currentTimeMillis() < deadline) Thread.sleep(10)
      assertTrue(output.contains("Process finished with exit code 0"), output.toString())
      val text = console.editor.document.text
      // Only lines that are exactly "out N" or "err N" count, so merged or split lines would lower
      // the total.
      assertEquals(600, text.lines().count { it.matches(Regex("(out|err) \\d+")) }, text)
      // The editor's text component must show the whole document, not just part of it.
      assertEquals(text, (console.editor.contentComponent as JTextComponent).text)
    }
    finally {
      result.processHandler.destroyProcess()
    }
  }

  @Test
  fun `no program to start stops the run before anything starts`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // With no executable path, execute must fail.
    val configuration = NodeConfiguration("app.js", null, null)
    val error = assertThrows(ExecutionException::class.java) {
      // The exception is thrown by execute itself, not delivered through the returned promise.
      NodeState(configuration, ExecutionEnvironment(project, configuration)).execute(DebugPortConfigurator.new(9229))
    }
    assertEquals("Path to the executable is not specified", error.message)
  }
}
