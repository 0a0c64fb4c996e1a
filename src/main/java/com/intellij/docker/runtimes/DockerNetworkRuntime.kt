/*
 * A runtime for one engine network, whose id comes from the network model held by its agent
 * application. Subclasses supply the deleting, connecting and disconnecting of containers as
 * futures.
 */
package com.intellij.docker.runtimes

import com.github.dockerjava.api.model.ContainerNetwork
import com.github.dockerjava.api.model.Network
import com.intellij.docker.agent.DockerAgentNetwork
import com.intellij.openapi.project.Project
import java.util.concurrent.CompletableFuture

abstract class DockerNetworkRuntime(context: DockerRuntimeContext, override var agentApplication: DockerAgentNetwork, project: Project)
  : DockerPhysicalRuntime<DockerAgentNetwork>(context, project) {

  /**
   * Read anew on each access, so replacing agentApplication also changes network and id.
   */
  val network: Network
    get() = agentApplication.network

  override val id: String
    get() = network.id

  abstract fun deleteNetwork(): CompletableFuture<Unit>

  abstract fun connectContainer(containerId: String, config: ContainerNetwork?): CompletableFuture<Unit>

  abstract fun disconnectContainer(containerId: String): CompletableFuture<Unit>

  abstract fun isPredefined(): Boolean
}
