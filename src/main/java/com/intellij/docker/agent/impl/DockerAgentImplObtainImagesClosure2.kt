package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO

internal class DockerAgentImplObtainImagesClosure2(private val agent: DockerAgentImpl,
                                                   private val all: Boolean,
                                                   private val label: String?) : ApiTask.Computation<List<DockerAgentImageImpl>> {
  override suspend fun run(): List<DockerAgentImageImpl> {
    // Listed images are not inspected one by one; their env, user and platform stay unknown.
    val cmd = agent.dockerClient.listImagesCmd().withShowAll(all)
    label?.let { cmd.withLabelFilter(it) }
    return cmd.execOnIO().map { image -> DockerAgentImageImpl(agent.DockerAgentContextImpl(), image, null) }
  }
}
