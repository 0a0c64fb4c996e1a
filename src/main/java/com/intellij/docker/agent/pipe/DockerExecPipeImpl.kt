package com.intellij.docker.agent.pipe

import com.github.dockerjava.api.command.ExecStartCmd
import com.github.dockerjava.api.model.Frame
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.progress.AgentResultCallbackTemplate

/**
 * A terminal on a command started in a container by an exec instance; with [withTty] the command
 * gets a terminal whose size follows the IDE's.
 */
class DockerExecPipeImpl(private val execId: String,
                         context: DockerAgentContext,
                         private val withTty: Boolean) : DockerAsyncCmdAbstractPipe<ExecStartCmd>(context) {

  override fun onTerminalResized(width: Int, height: Int) {
    if (isClosed() || !withTty) {
      return
    }
    runCatching { context.client.resizeExecCmd(execId).withSize(height, width).exec() }
  }

  override fun cmd(): ExecStartCmd {
    return context.client.execStartCmd(execId)
      .withDetach(false)
      .withTty(withTty)
      .withStdIn(stdin)
  }

  override fun callback(): AgentResultCallbackTemplate.Adapter<Frame> {
    return MyDockerResultCallback()
  }
}
