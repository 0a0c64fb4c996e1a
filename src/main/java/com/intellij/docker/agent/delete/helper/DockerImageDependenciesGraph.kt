/*
 * Links each given image to the containers created from it by matching each container's image id,
 * using one container list fetched from the agent. Nodes live in a map keyed by id plus a kind
 * suffix, so an image listed twice, or a container reached twice, yields one node. The returned
 * graph is a lambda that lists those nodes on each call.
 */
package com.intellij.docker.agent.delete.helper

import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentImage
import org.jetbrains.annotations.ApiStatus

/**
 * Find what containers were created from which images
 */
@ApiStatus.Internal
@ApiStatus.Experimental
@Throws(ApiTaskException::class)
suspend fun computeImageDependenciesGraph(
  images: List<DockerAgentImage>,
  agent: DockerAgent,
): DockerApplicationDependenciesGraph<DockerAgentImage> {
  val id2Node = mutableMapOf<String, DockerApplicationDependenciesGraph.Node<*>>()
  // Fetched once for all images; a failed fetch throws out of the whole graph computation.
  val containers = agent.obtainContainers().getOrThrow()
  images.forEach { image ->
    val imageNode = id2Node.getOrPut("${image.imageId}:image") {
      DockerApplicationDependenciesGraph.Node.Image(image)
    }
    containers.filter { it.container.imageId == image.imageId }.forEach { container ->
      val addedDependency = id2Node.getOrPut("${container.containerId}:container") {
        DockerApplicationDependenciesGraph.Node.Container(container)
      }
      imageNode.addAndSetParent(addedDependency)
    }
  }
  return DockerApplicationDependenciesGraph {
    id2Node.values.toList()
  }
}
