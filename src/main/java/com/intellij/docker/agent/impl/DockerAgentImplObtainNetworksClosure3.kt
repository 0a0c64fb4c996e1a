/*
 * Converts the computed network list into an array typed as the DockerAgentNetwork interface,
 * keeping the list order.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.DockerAgentNetwork

internal object DockerAgentImplObtainNetworksClosure3 : (List<DockerAgentNetworkImpl>) -> Array<DockerAgentNetwork> {
  override fun invoke(networks: List<DockerAgentNetworkImpl>) = networks.toTypedArray<DockerAgentNetwork>()
}
