package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO

internal class DockerAgentImplObtainContainersClosure2(private val agent: DockerAgentImpl) : ApiTask.Computation<List<DockerAgentContainerImpl>> {
  override suspend fun run(): List<DockerAgentContainerImpl> {
    // Stopped containers are listed too; each is inspected for its settings, and one that vanished
    // meanwhile is kept without them.
    val containers = agent.dockerClient.listContainersCmd().withShowAll(true).execOnIO()
    return containers.map { container ->
      DockerAgentContainerImpl(agent.DockerAgentContextImpl(), container,
                               runCatching { agent.dockerClient.inspectContainer(container) }.getOrNull())
    }
  }
}
