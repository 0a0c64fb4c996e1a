package com.intellij.docker.runtimes

import com.intellij.docker.agent.cli.AsyncCliProcess
import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.util.ServerRuntimeException
import java.util.concurrent.CompletableFuture

class ComposeCliExecutor(internal val context: DockerRuntimeContext) {

  /**
   * Written from the launched closure and read from any caller thread, so it is volatile; it stays
   * uninitialized until the first launch.
   */
  @Volatile
  internal lateinit var myCurrentProcess: AsyncCliProcess<Unit>

  /**
   * Launches global compose-cli process, asynchronously transfers stdin/stdout data to the given pipe (if any)
   *
   * @param project project for the operation
   * @param cliBuilder compose cli builder
   * @param workDirectory work directory to apply
   * @param pipe local pipe to transfer process stdin/stdout
   * @return completable future completed with null, or with error in case of non-zero exit code
   */
  @JvmOverloads
  @Throws(ServerRuntimeException::class)
  fun executeCli(
    project: Project,
    cliBuilder: AbstractDockerComposeCmdCliBuilder<*>,
    workDirectory: String? = null,
    pipe: DockerTerminalPipe.WithTty? = null,
    additionalEnvs: Map<String, String> = emptyMap()
  ): CompletableFuture<Void> {
    // Only one compose process runs per executor: a new call cancels the previous one before
    // starting.
    if (::myCurrentProcess.isInitialized) myCurrentProcess.cancel()
    // Saving open editors first ensures the compose CLI reads the on-disk files, not stale ones.
    invokeAndWaitIfNeeded {
      FileDocumentManager.getInstance().saveAllDocuments()
    }

    val result = CompletableFuture<Void>()
    // The closure runs asynchronously and owns completing the result future.
    context.launch { executeCliBody(pipe, cliBuilder, this@ComposeCliExecutor, project, additionalEnvs, workDirectory, result) }

    return result
  }

  /**
   * A no-op if no process has been launched yet.
   */
  fun cancelCurrentProcess() {
    if (::myCurrentProcess.isInitialized) myCurrentProcess.cancel()
  }
}
