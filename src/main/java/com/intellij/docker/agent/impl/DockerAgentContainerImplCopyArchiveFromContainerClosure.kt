/*
 * Fetches sourceDirPath from the container as an archive stream through the Docker copy-archive
 * command; the stream is returned still open, so the caller must read and close it.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO
import java.io.InputStream

internal class DockerAgentContainerImplCopyArchiveFromContainerClosure(
  private val container: DockerAgentContainerImpl,
  private val sourceDirPath: String,
) : ApiTask.Computation<InputStream> {

  override suspend fun run(): InputStream {
    return execOnIO(
      container.client.copyArchiveFromContainerCmd(container.containerId, sourceDirPath)
    )
  }

}
