/*
 * Stops the container by its id through the container's own client; run suspends on execOnIO,
 * yielding nothing.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO

internal class DockerAgentContainerImplStopContainerClosure(
  private val container: DockerAgentContainerImpl,
) : ApiTask.Computation<Unit> {

  override suspend fun run() {
    container.client.stopContainerCmd(container.containerId).execOnIO()
  }

}
