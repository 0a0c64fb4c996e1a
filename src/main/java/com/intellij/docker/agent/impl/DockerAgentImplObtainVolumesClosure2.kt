/*
 * Lists Docker volumes and wraps each returned volume in a DockerAgentVolumeImpl, giving every
 * wrapper its own new agent context and keeping the order of the response.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO

internal class DockerAgentImplObtainVolumesClosure2(private val agent: DockerAgentImpl) : ApiTask.Computation<List<DockerAgentVolumeImpl>> {
  override suspend fun run(): List<DockerAgentVolumeImpl> {
    val listVolumesResponse = agent.dockerClient.listVolumesCmd().execOnIO()
    return listVolumesResponse.volumes.map { volume -> DockerAgentVolumeImpl(agent.DockerAgentContextImpl(), volume) }
  }
}
