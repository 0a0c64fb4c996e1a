/*
 * Map-style factory that creates an image runtime for a captured agent image.
 */
package com.intellij.docker

import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.runtimes.DockerImageRuntimeImpl

internal class DockerRuntimesManagerUpdateImagesClosure2x1(private val manager: DockerRuntimesManager, private val agentImage: DockerAgentImage) : (String) -> DockerImageRuntimeImpl {
  /**
   * The string argument is ignored; each call builds a fresh runtime from the same agent image.
   */
  override fun invoke(it: String): DockerImageRuntimeImpl = DockerImageRuntimeImpl(manager.context, agentImage, manager.project)
}
