package com.intellij.docker.agent.impl

import com.intellij.docker.agent.DockerAgentContainer

/**
 * Widens the implementation list to an array of the public container interface type.
 */
internal object DockerAgentImplObtainContainersClosure3 : (List<DockerAgentContainerImpl>) -> Array<DockerAgentContainer> {
  override fun invoke(containers: List<DockerAgentContainerImpl>) = containers.toTypedArray<DockerAgentContainer>()
}
