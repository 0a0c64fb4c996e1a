package com.intellij.docker.agent.impl

import com.github.dockerjava.api.exception.NotFoundException
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.util.execOnIO

/**
 * Looks the container up by id among all containers, stopped ones included; an unknown id fails
 * with NotFoundException.
 */
internal class DockerAgentImplFindContainerClosure2(private val agent: DockerAgentImpl, private val id: String) : ApiTask.Computation<DockerAgentContainer> {
  override suspend fun run(): DockerAgentContainer {
    val container = agent.dockerClient.listContainersCmd().withShowAll(true).withIdFilter(listOf(id)).execOnIO()
                      .firstOrNull { it.id == id || it.id.startsWith(id) } ?: throw NotFoundException("No such container: $id")
    return DockerAgentContainerImpl(agent.DockerAgentContextImpl(), container,
                                    runCatching { agent.dockerClient.inspectContainer(container) }.getOrNull())
  }
}
