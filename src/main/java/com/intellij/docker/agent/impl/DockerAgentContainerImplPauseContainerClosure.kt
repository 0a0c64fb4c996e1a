/*
 * Pauses the container by its id through the container's own client; run suspends on execOnIO and
 * yields nothing.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO

internal class DockerAgentContainerImplPauseContainerClosure(
  private val container: DockerAgentContainerImpl,
) : ApiTask.Computation<Unit> {

  override suspend fun run() {
    container.client.pauseContainerCmd(container.containerId).execOnIO()
  }

}
