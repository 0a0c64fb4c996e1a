package com.intellij.docker.cli

import com.intellij.docker.agent.cli.AsyncCliProcess
import com.intellij.docker.agent.cli.Cli
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolderBase
import java.nio.file.Path

/**
 * Runs the program at [exePath] as a child process with [envs] added to the environment (a null
 * value leaves a variable out). The processes run on plain pipes: [Cli.PtyOptions] are accepted but
 * no pseudo-terminal is made. [cliProcessCreator] starts the process where that needs more than a
 * local launch (e.g. inside WSL).
 */
open class CliExecutor @JvmOverloads constructor(
  override val exePath: String,
  private val envs: Map<String, String?> = emptyMap(),
  private val cliProcessCreator: CliProcessCreator? = null,
) : UserDataHolderBase(), Cli {
  fun interface CliProcessCreator {
    fun createProcess(commandLine: GeneralCommandLine): Process
  }

  override fun <T> execAsync(args: List<String>,
                             env: Map<String, String?>,
                             stdoutListener: (String) -> Unit,
                             stderrListener: (String) -> Unit,
                             exitListener: (Int) -> Unit,
                             workingDirectory: String?,
                             options: Cli.PtyOptions?,
                             input: Path?,
                             resultProducer: (Int) -> T): AsyncCliProcess<T> {
    val commandLine = GeneralCommandLine(listOf(exePath) + args)
    (envs + env).forEach { (name, value) -> if (value != null) commandLine.withEnvironment(name, value) }
    workingDirectory?.let { commandLine.withWorkDirectory(it) }
    input?.let { commandLine.withInput(it.toFile()) }
    val process = cliProcessCreator?.createProcess(commandLine) ?: commandLine.createProcess()
    val handler = OSProcessHandler(process, commandLine.commandLineString, Charsets.UTF_8)
    handler.addProcessListener(object : ProcessListener {
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        if (outputType == ProcessOutputTypes.STDERR) stderrListener(event.text) else stdoutListener(event.text)
      }

      override fun processTerminated(event: ProcessEvent) {
        exitListener(event.exitCode)
      }
    })
    handler.startNotify()
    return AsyncCliProcessImpl(handler, resultProducer)
  }

  /**
   * Runs the arguments and environment of [commandLine] (its own executable left out: this executor's is used).
   */
  fun execAsync(commandLine: GeneralCommandLine,
                stdoutListener: (String) -> Unit = {},
                stderrListener: (String) -> Unit = {},
                exitListener: (Int) -> Unit = {}): AsyncCliProcess<Int> =
    execAsync(commandLine.getCommandLineList("").filter { it.isNotBlank() }, commandLine.environment,
              stdoutListener, stderrListener, exitListener, commandLine.workDirectory?.path) { it }

  /**
   * Starts [commandLine] as given, with [envs] added, through [cliProcessCreator] when one is set.
   */
  fun createProcess(commandLine: GeneralCommandLine): Process {
    envs.forEach { (name, value) -> if (value != null) commandLine.withEnvironment(name, value) }
    return cliProcessCreator?.createProcess(commandLine) ?: commandLine.createProcess()
  }

  override fun toString(): String = exePath

  companion object {
    /** The project a command runs for, where a connection needs it to start the process. */
    @JvmField
    val PROJECT_KEY: Key<Project> = Key.create("DockerCliExecutor.project")
  }
}
