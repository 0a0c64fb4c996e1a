/*
 * Copies terminal input from the pipe into the process's input stream, running as a suspending
 * job.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.agent.cli.AsyncCliProcess
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import kotlinx.coroutines.CoroutineScope

internal class ComposeCliExecutorExecuteCliTransferringJobClosure2x1(
  private val pipe: DockerTerminalPipe.WithTty?,
  private val asyncProcess: AsyncCliProcess<Unit>
) : suspend (CoroutineScope) -> Unit? {
  override suspend fun invoke(scope: CoroutineScope): Unit? {
    // A null pipe yields null at once, so no input reaches the process.
    return pipe?.transferTerminalInputTo(asyncProcess.processInput)
  }
}
