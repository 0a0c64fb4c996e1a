/*
 * Sets the outcome of the shared result future from the process exit code and reports failures on
 * the pipe.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.i18n.DockerBundle
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException

internal class ComposeCliExecutorExecuteCliAsyncProcessClosure2x3(
  private val result: CompletableFuture<Void>,
  private val pipe: DockerTerminalPipe.WithTty?
) : (Int) -> Unit {
  override fun invoke(exitCode: Int) {
    // Only exit code zero counts as success; for example, code 1 fails the future with a localized
    // message that includes the code.
    if (exitCode == 0) {
      result.complete(null)
    }
    else {
      val errorMessage: String = DockerBundle.message("ComposeDeploymentRuntime.process.finished.error.message", exitCode)
      result.completeExceptionally(CompletionException(errorMessage, null))
      pipe?.printError(errorMessage)
    }
    // The cursor is hidden in both branches, after the future is settled.
    pipe?.setShowCursor(false)
  }
}
