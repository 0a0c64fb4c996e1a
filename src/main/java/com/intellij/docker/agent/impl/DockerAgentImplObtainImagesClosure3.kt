package com.intellij.docker.agent.impl

import com.intellij.docker.agent.DockerAgentImage

/**
 * Widens the implementation list to an array of the public image interface type.
 */
internal object DockerAgentImplObtainImagesClosure3 : (List<DockerAgentImageImpl>) -> Array<DockerAgentImage> {
  override fun invoke(images: List<DockerAgentImageImpl>) = images.toTypedArray<DockerAgentImage>()
}
