/*
 * Describes a daemon network by its docker-java model, with asynchronous calls that delete it or
 * connect and disconnect a container given by id.
 */
package com.intellij.docker.agent

import com.github.dockerjava.api.model.ContainerNetwork
import com.github.dockerjava.api.model.Network
import java.util.concurrent.CompletableFuture

interface DockerAgentNetwork : DockerAgentApplication {
  val network: Network

  fun deleteNetwork(): CompletableFuture<Unit>

  fun disconnectContainer(containerId: String): CompletableFuture<Unit>

  fun connectContainer(containerId: String, config: ContainerNetwork?): CompletableFuture<Unit>
}
