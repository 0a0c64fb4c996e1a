/*
 * Wraps one Docker network: every command is keyed by the stored network's id and run through
 * execOnIO. Inspection is a suspend call returning a fresh Network, while delete, connect and
 * disconnect go through promiseApiTask with the context and return a CompletableFuture.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.ContainerNetwork
import com.github.dockerjava.api.model.Network
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.DockerAgentNetwork
import com.intellij.docker.agent.util.execOnIO
import java.util.concurrent.CompletableFuture

internal class DockerAgentNetworkImpl(agentContext: DockerAgentContext, override val network: Network) : DockerAgentApplicationBase(agentContext), DockerAgentNetwork {
  override fun getPresentableName(): String = network.name
  /**
   * The "network:" prefix keeps this from clashing with the "volume:" names of volumes, and the id
   * rather than the display name makes it unique.
   */
  override fun getUniqueName(): String = "network:${network.id}"

  override suspend fun callDockerJavaInspection(): Network = client.inspectNetworkCmd().withNetworkId(network.id).execOnIO()

  override fun deleteNetwork(): CompletableFuture<Unit> = promiseApiTask(context, object : ApiTask.Computation<Unit> {
    override suspend fun run() {
      client.removeNetworkCmd(network.id).execOnIO()
    }
  })

  override fun disconnectContainer(containerId: String): CompletableFuture<Unit> = promiseApiTask(context, object : ApiTask.Computation<Unit> {
    override suspend fun run() {
      // withForce(true) asks the daemon to force the disconnect rather than make a normal request.
      client.disconnectFromNetworkCmd()
        .withContainerId(containerId)
        .withNetworkId(network.id)
        .withForce(true)
        .execOnIO()
    }
  })

  override fun connectContainer(containerId: String, config: ContainerNetwork?): CompletableFuture<Unit> =
    promiseApiTask(context, object : ApiTask.Computation<Unit> {
      override suspend fun run() {
        client.connectToNetworkCmd()
          .withNetworkId(network.id)
          .withContainerId(containerId).also {
            // With a null config only the network and container ids are sent; also returns the
            // same command object, so execOnIO runs it in both cases.
            if (config != null) {
              it.withContainerNetwork(config)
            }
          }.execOnIO()
      }
    })
}
