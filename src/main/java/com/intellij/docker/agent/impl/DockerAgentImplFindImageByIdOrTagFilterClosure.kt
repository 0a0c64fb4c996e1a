package com.intellij.docker.agent.impl

import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerRepoTag

/**
 * Matches an image carrying the tag; the default registry and "library" namespace of Docker Hub
 * are the same as none, so "docker.io/library/nginx" matches "nginx:latest".
 */
internal class DockerAgentImplFindImageByIdOrTagFilterClosure(private val repoTag: DockerRepoTag) : (DockerAgentImage) -> Boolean {
  private val reference = repoTag.normalizedReference()

  override fun invoke(image: DockerAgentImage): Boolean =
    image.imageRepoTags.any { DockerRepoTag.fromString(it).normalizedReference() == reference }

  private fun DockerRepoTag.normalizedReference(): String {
    if (domain == "docker.io" || domain == "index.docker.io" || domain == "registry-1.docker.io") domain = null
    if (domain == null && namespace == "library") namespace = null
    return fullyQualifiedReference
  }
}
