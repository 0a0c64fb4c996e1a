/*
 * Prints each string it is given through the pipe's regular output; with a null pipe the string is
 * dropped.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.ui.utils.asNlsSafe

internal class ComposeCliExecutorExecuteCliAsyncProcessClosure2x2(
  private val pipe: DockerTerminalPipe.WithTty?
) : (String) -> Unit {
  override fun invoke(it: String) {
    pipe?.print(it.asNlsSafe())
  }
}
