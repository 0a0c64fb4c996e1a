/*
 * Supplies a factory function that builds a container runtime from the stored agent container plus
 * the manager's context and project.
 */
package com.intellij.docker

import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.runtimes.DockerApplicationRuntime

internal class DockerRuntimesManagerUpdateOrCreateContainerRuntimeClosure(private val manager: DockerRuntimesManager,
                                                                          private val agentContainer: DockerAgentContainer) : (String) -> DockerApplicationRuntime {
  /**
   * The name argument is not used, so every call constructs a new runtime rather than looking one
   * up.
   */
  override fun invoke(name: String): DockerApplicationRuntime = DockerApplicationRuntime(manager.context,
                                                                                         agentContainer,
                                                                                         manager.project)
}
