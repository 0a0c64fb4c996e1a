/*
 * Devcontainer backed by a single Docker container. Start, stop and delete each await the
 * container's future, so they return only after it completes or throw its failure.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.util.DockerUtil
import kotlinx.coroutines.future.await

class DockerDevcontainer(agentContainer: DockerAgentContainer, agent: DockerAgent) : Devcontainer(agentContainer, agent) {

  /**
   * The leading slash is stripped, e.g. "/dev" gives "dev". Without a presentable name, the
   * shortened container id is used.
   */
  override val containerName: String
    get() = agentContainer.presentableName?.removePrefix("/") ?: DockerUtil.shortedId(agentContainer.containerId)

  override suspend fun doStart() {
    val future = agentContainer.startContainer()
    future.await()
  }

  override suspend fun stop() {
    val future = agentContainer.stopContainer()
    future.await()
  }

  override suspend fun delete() {
    val future = agentContainer.deleteContainer()
    future.await()
  }
}
