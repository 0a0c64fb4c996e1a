/*
 * Attaches the terminal to a running container's stdout and stderr, and to stdin when the pipe has
 * one, announcing the connection once the stream starts and forwarding terminal resizes to the
 * container.
 */
package com.intellij.docker.agent.pipe

import com.github.dockerjava.api.command.AttachContainerCmd
import com.github.dockerjava.api.model.Frame
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.progress.AgentResultCallbackTemplate

class DockerAttachPipe(private val myContainerId: String,
                       context: DockerAgentContext) : DockerAsyncCmdAbstractPipe<AttachContainerCmd>(context) {

  override fun onTerminalResized(width: Int, height: Int) {
    if (isClosed()) {
      return
    }
    // withSize takes height before width; runCatching swallows a failing resize so the terminal
    // keeps working.
    context.client.resizeContainerCmd(myContainerId).withSize(height, width)?.use {
      runCatching { it.exec() }
    }
  }

  override fun cmd(): AttachContainerCmd {
    // withFollowStream keeps the attach open for new output instead of ending at what already
    // exists.
    return context.client.attachContainerCmd(myContainerId)
      .withFollowStream(true)
      .withStdErr(true)
      .withStdOut(true)
      .withStdIn(stdin)
  }

  override fun callback(): AgentResultCallbackTemplate.Adapter<Frame> {
    return AttachCommandCallback()
  }

  private inner class AttachCommandCallback : MyDockerResultCallback() {
    override fun beforeStart() {
      this@DockerAttachPipe.printlnSystem(DockerAgentBundle.message("DockerAttachPipe.connected"))
    }
  }
}
