/*
 * Kills the container through the Docker kill command; no signal is set, so the daemon sends its
 * default, SIGKILL.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO

internal class DockerAgentContainerImplKillContainerClosure(
  private val container: DockerAgentContainerImpl,
) : ApiTask.Computation<Unit> {

  override suspend fun run() {
    execOnIO(
      container.client.killContainerCmd(container.containerId)
    )
  }

}
