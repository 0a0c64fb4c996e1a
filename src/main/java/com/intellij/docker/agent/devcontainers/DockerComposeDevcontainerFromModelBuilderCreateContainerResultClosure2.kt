/*
 * Prints each received message to the pipe's normal output; with no pipe it does nothing.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe

internal class DockerComposeDevcontainerFromModelBuilderCreateContainerResultClosure2(
  private val pipe: DockerTerminalPipe.WithTty?,
) : (String) -> Unit {
  override fun invoke(it: String) {
    pipe?.print(it)
  }
}
