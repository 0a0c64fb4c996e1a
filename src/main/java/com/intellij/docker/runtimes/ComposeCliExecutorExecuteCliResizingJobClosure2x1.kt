/*
 * Passes terminal size changes from the pipe on to the running process, so the process follows the
 * terminal's columns and rows.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.agent.cli.AsyncCliProcess
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.util.setWinSizeIfPty
import kotlinx.coroutines.CoroutineScope

internal class ComposeCliExecutorExecuteCliResizingJobClosure2x1(
  private val pipe: DockerTerminalPipe.WithTty?,
  private val asyncProcess: AsyncCliProcess<Unit>
) : suspend (CoroutineScope) -> Unit? {
  override suspend fun invoke(scope: CoroutineScope): Unit? {
    // With a null pipe this returns null at once and no resize listener is set up.
    return pipe?.listenTerminalResizing { size: DockerTerminalPipe.TerminalSize ->
      setWinSizeIfPty(asyncProcess.process, size.columns, size.row)
    }
  }
}
