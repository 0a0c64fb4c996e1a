/*
 * Uploads a host path into the container with the Docker copy-archive-to-container command, using
 * localDirPath as the host resource and remoteDirPath as the target inside the container.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO

internal class DockerAgentContainerImplCopyArchiveToContainerAsyncClosure(
  private val container: DockerAgentContainerImpl,
  private val localDirPath: String,
  private val remoteDirPath: String,
) : ApiTask.Computation<Unit> {

  override suspend fun run() {
    execOnIO(
      container.client.copyArchiveToContainerCmd(container.containerId)
        .withHostResource(localDirPath)
        .withRemotePath(remoteDirPath)
    )
  }

}
