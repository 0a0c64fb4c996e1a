/*
 * Builds a graph that links each given volume to the containers whose mounts name it. Each volume
 * gets a node, then every container mounting that volume gets a node attached under it. All nodes
 * live in one map keyed by id and kind, so a container that mounts several volumes is one shared
 * node attached to each of them. Any failure from the agent while listing containers propagates as
 * an exception.
 */
package com.intellij.docker.agent.delete.helper

import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentVolume
import org.jetbrains.annotations.ApiStatus

/**
 * Find what containers use which volumes
 */
@ApiStatus.Internal
@ApiStatus.Experimental
@Throws(ApiTaskException::class)
suspend fun computeVolumeDependenciesGraph(
  volumes: List<DockerAgentVolume>,
  agent: DockerAgent,
): DockerApplicationDependenciesGraph<DockerAgentVolume> {
  // Keys carry a ":volume" or ":container" suffix so a volume and a container with the same id
  // stay apart, and getOrPut reuses an existing node for duplicates.
  val id2Node = mutableMapOf<String, DockerApplicationDependenciesGraph.Node<*>>()
  volumes.forEach { volume ->
    val id = volume.volume.name
    // create node
    val volumeNode = id2Node.getOrPut("$id:volume") {
      DockerApplicationDependenciesGraph.Node.Volume(volume)
    }
    // find containers that use this volume
    findContainersWithMount(agent, id)
      .forEach { container ->
        val addedDependency = id2Node.getOrPut("${container.containerId}:container") {
          DockerApplicationDependenciesGraph.Node.Container(container)
        }
        // register the container as a child of the volume node
        volumeNode.addAndSetParent(addedDependency)
      }
  }
  // The graph gets all nodes, volumes and containers alike, in insertion order, since mutableMapOf
  // keeps order.
  return DockerApplicationDependenciesGraph {
    id2Node.values.toList()
  }
}

private suspend fun findContainersWithMount(agent: DockerAgent, mountId: String): List<DockerAgentContainer> {
  // The full container list is fetched again for every volume, and getOrThrow turns a failed
  // request into an exception.
  val containers = agent.obtainContainers().getOrThrow()
  return containers.filter {
    // A container with null mounts never matches; for example, volume "data" matches a container
    // whose mount names are {"data", "cache"}.
    it.container.mounts?.mapTo(mutableSetOf()) { mount -> mount.name }?.contains(mountId) == true
  }
}
