/*
 * Prints each string it is given through the pipe's error printer; with a null pipe the string is
 * dropped.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.ui.utils.asNlsSafe

internal class ComposeCliExecutorExecuteCliAsyncProcessClosure2x1(
  private val pipe: DockerTerminalPipe.WithTty?
) : (String) -> Unit {
  override fun invoke(it: String) {
    pipe?.printError(it.asNlsSafe())
  }
}
