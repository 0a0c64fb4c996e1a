/*
 * Returns the first image, in array order, that the predicate accepts, or null when none does or
 * the array is empty.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.DockerAgentImage
import java.util.function.Predicate

/**
 * The first image the filter accepts, or null.
 */
internal class DockerAgentImplFindImageByIdOrTagClosure2(private val filter: Predicate<DockerAgentImage>) : (Array<DockerAgentImage>) -> DockerAgentImage? {
  override fun invoke(images: Array<DockerAgentImage>): DockerAgentImage? = images.firstOrNull { filter.test(it) }
}
