/*
 * Converts the computed volume list into an array typed as the DockerAgentVolume interface,
 * keeping the list order.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.DockerAgentVolume

internal object DockerAgentImplObtainVolumesClosure3 : (List<DockerAgentVolumeImpl>) -> Array<DockerAgentVolume> {
  override fun invoke(volumes: List<DockerAgentVolumeImpl>) = volumes.toTypedArray<DockerAgentVolume>()
}
