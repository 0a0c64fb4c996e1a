/*
 * Runs one lifecycle script command: the executor maps it to a Cli and arguments, the process's
 * output goes to the optional terminal pipe, terminal input is copied in alongside, and the exit
 * code is logged on completion.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.terminal.pipe.pty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class DevcontainerExecuteClosure2x1x1(
  private val executor: (DevcontainerJsonModel.LifecycleScript.Command) -> Pair<Cli, List<String>>,
  private val command: DevcontainerJsonModel.LifecycleScript.Command,
  private val pipe: DockerTerminalPipe.WithTty?,
  private val workingDirectory: String?,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val commandAndArguments = executor(command)
    val process = commandAndArguments.first.execAsyncWithResult(
      args = commandAndArguments.second,
      stderrListener = { stderrText -> pipe?.printError(stderrText) },
      stdoutListener = { stdoutText -> pipe?.print(stdoutText) },
      workingDirectory = workingDirectory,
      options = pipe?.pty,
    )

    // Input copying runs concurrently in the caller's scope while the process runs; with no pipe
    // it does nothing.
    val transferInputJob = scope.async {
      pipe?.transferTerminalInputTo(process.processInput)
    }
    try {
      val result = process.await()
      DevcontainerFromModelBuilder.logger.info("Launch lifecycle script command: ${command.command.joinToString(" ")}, name: ${command.name ?: "unknown"}, shell: ${command.useShell}, exit code: ${result.exitCode}")
    }
    finally {
      // Runs in finally so input copying stops even when awaiting the process throws.
      transferInputJob.cancel()
    }
  }
}
