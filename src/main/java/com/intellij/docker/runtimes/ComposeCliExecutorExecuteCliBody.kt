/*
 * Runs a compose command through the CLI facade, echoing it into an optional terminal pipe and
 * sending the process's output, errors and exit to that pipe and to the result future. The command
 * line comes from the builder, and its environment is merged with extra variables. Once launched,
 * the process is stored on the compose executor, and two child coroutines for resizing and
 * transferring are started and passed to a callback that runs when the process exits. If launching
 * throws ApiTaskException, the error is shown, the future fails and the pipe is closed.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.terminal.pipe.pty
import com.intellij.docker.cli.CliExecutor
import com.intellij.docker.compose.cli.DockerComposeCliUtil
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import java.util.concurrent.CompletableFuture

@Suppress("UnstableApiUsage")
internal suspend fun CoroutineScope.executeCliBody(pipe: DockerTerminalPipe.WithTty?,
                                                            cliBuilder: AbstractDockerComposeCmdCliBuilder<*>,
                                                            composeExecutor: ComposeCliExecutor,
                                                            project: Project,
                                                            additionalEnvs: Map<String, String?>,
                                                            workDirectory: String?,
                                                            result: CompletableFuture<Void>) {
  pipe?.setShowCursor(true)
  val commandLine = DockerComposeCliUtil.buildCommandLine(cliBuilder)
  // Blank entries are dropped so that no empty argument reaches the process.
  val args = commandLine.getCommandLineList("").filter { it.isNotBlank() }
  val executor = DockerComposeCliUtil.composeOrDockerIfV2(composeExecutor.context.agent.cliFacade)
  // The project is attached under PROJECT_KEY so it can be read back from the executor.
  executor.putUserData(CliExecutor.PROJECT_KEY, project)
  // The extra variables are added last, so a key present in both maps takes the value from
  // additionalEnvs; null values are stored as they are.
  val envs = hashMapOf<String, String?>().also {
    it.putAll(commandLine.environment)
    it.putAll(additionalEnvs)
  }
  pipe?.printlnSystem("${executor.exePath} ${args.joinToString(" ")}")
  // The preparation notice is printed only for servers set up through the SSH connection
  // configurator id.
  if (composeExecutor.context.serverConfiguration.customConfiguratorId == "DockerSshConnectionConfigurator") {
    pipe?.printlnSystem(DockerBundle.message("DockerSshConnectionConfigurator.preparing.environment"))
  }
  try {
    val process = executor.execAsync(
      args = args,
      env = envs,
      stdoutListener = ComposeCliExecutorExecuteCliAsyncProcessClosure2x2(pipe),
      stderrListener = ComposeCliExecutorExecuteCliAsyncProcessClosure2x1(pipe),
      exitListener = ComposeCliExecutorExecuteCliAsyncProcessClosure2x3(result, pipe),
      workingDirectory = workDirectory,
      options = pipe?.pty,
      resultProducer = {}
    )
    // Stored so the compose executor can reach the running process after this call returns.
    composeExecutor.myCurrentProcess = process
    val resizing = async { ComposeCliExecutorExecuteCliResizingJobClosure2x1(pipe, process)(this) }
    val transferring = async { ComposeCliExecutorExecuteCliTransferringJobClosure2x1(pipe, process)(this) }
    process.process.onExit().thenAccept(ComposeCliExecutorExecuteCliClosure2x1(transferring, resizing))
  }
  catch (ex: ApiTaskException) {
    pipe?.printlnError(ex.message!!)
    // The cursor is hidden and the future is failed before the pipe is closed.
    pipe?.setShowCursor(false)
    result.completeExceptionally(ex)
    pipe?.close()
  }
}
