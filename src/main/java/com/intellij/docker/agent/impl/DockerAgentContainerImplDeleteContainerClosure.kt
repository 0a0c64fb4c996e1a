/*
 * Removes the container through Docker, with force set so that a running container is removed too
 * instead of the call failing.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO

internal class DockerAgentContainerImplDeleteContainerClosure(
  private val container: DockerAgentContainerImpl,
) : ApiTask.Computation<Unit> {

  override suspend fun run() {
    execOnIO(
      container.client.removeContainerCmd(container.containerId)
        .withForce(true)
    )
  }

}
