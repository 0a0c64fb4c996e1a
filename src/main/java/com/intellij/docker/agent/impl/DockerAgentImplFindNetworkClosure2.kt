/*
 * Inspects the network with the given id through the agent's client and wraps the response with a
 * new agent context.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.DockerAgentNetwork
import com.intellij.docker.agent.util.execOnIO

/**
 * An unknown network fails with the daemon's NotFoundException.
 */
internal class DockerAgentImplFindNetworkClosure2(private val agent: DockerAgentImpl, private val id: String) : ApiTask.Computation<DockerAgentNetwork> {
  override suspend fun run(): DockerAgentNetwork {
    val network = agent.dockerClient.inspectNetworkCmd().withNetworkId(id).execOnIO()
    return DockerAgentNetworkImpl(agent.DockerAgentContextImpl(), network)
  }
}
