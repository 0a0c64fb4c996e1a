/*
 * Force-removes the container like the plain delete task, but also asks Docker to remove the
 * volumes attached to it.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO

internal class DockerAgentContainerImplDeleteContainerWithVolumesClosure(
  private val container: DockerAgentContainerImpl,
) : ApiTask.Computation<Unit> {

  override suspend fun run() {
    execOnIO(
      container.client.removeContainerCmd(container.containerId)
        .withForce(true)
        .withRemoveVolumes(true)
    )
  }

}
