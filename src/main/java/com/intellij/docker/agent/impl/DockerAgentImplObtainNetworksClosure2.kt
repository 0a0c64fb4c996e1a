/*
 * Lists Docker networks and wraps each one in a DockerAgentNetworkImpl with a fresh agent context,
 * preferring the detailed inspection result for every network over the summary from the list.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO

internal class DockerAgentImplObtainNetworksClosure2(private val agent: DockerAgentImpl) : ApiTask.Computation<List<DockerAgentNetworkImpl>> {
  override suspend fun run(): List<DockerAgentNetworkImpl> {
    val networks = agent.dockerClient.listNetworksCmd().execOnIO()
    return networks.map { network ->
      DockerAgentNetworkImpl(
        agent.DockerAgentContextImpl(),
        // Falls back to the listed network when the detailed inspection fails
        kotlin.runCatching {
          // Each listed network gets its own inspect request, so n networks cost n+1 daemon calls.
          agent.dockerClient.inspectNetworkCmd().withNetworkId(network.id).execOnIO()
        }.getOrDefault(network)
      )
    }
  }
}
