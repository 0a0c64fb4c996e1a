/*
 * Loads an image archive from the given stream into the daemon through the agent's client; yields
 * nothing.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO
import java.io.InputStream

internal class DockerAgentImplLoadImageClosure2(private val agent: DockerAgentImpl, private val stream: InputStream) : ApiTask.Computation<Unit> {
  override suspend fun run() {
    agent.dockerClient.loadImageCmd(stream).execOnIO()
  }
}
