package com.intellij.docker.ui.deletePerformer

import com.intellij.docker.agent.DockerAgentVolume
import com.intellij.docker.agent.delete.helper.DockerApplicationDependenciesGraph
import com.intellij.docker.agent.delete.helper.computeVolumeDependenciesGraph
import com.intellij.docker.runtimes.DockerContainerRuntime
import com.intellij.docker.runtimes.DockerVolumeRuntime
import com.intellij.openapi.project.Project
import kotlinx.coroutines.future.await

/**
 * The implementation of the [DockerRuntimeAbstractDeletePerformer] for the volumes.
 */
class DockerDeleteVolumesPerformer(
  runtimes: List<DockerVolumeRuntime>,
  project: Project? = null
) : DockerRuntimeAbstractDeletePerformer<DockerVolumeRuntime>(runtimes, project) {

  /**
   * All runtimes are assumed to share this context, taken from the first one, so an empty runtimes
   * list makes first() throw at construction.
   */
  private val context = runtimes.first().context

  override suspend fun deleteRuntime(runtime: DockerVolumeRuntime) {
    // Awaiting the returned future suspends until the deletion completes, so a failed future
    // rethrows here instead of being ignored.
    runtime.deleteVolume().await()
  }

  override suspend fun deleteNode(node: DockerApplicationDependenciesGraph.Node<*>) {
    // Only container and volume nodes are deleted; any other node kind is skipped.
    when (node) {
      is DockerApplicationDependenciesGraph.Node.Container -> {
        val id = node.id
        val manager = context.runtimesManager
        // Searches every runtime the manager knows for a container runtime whose id equals the
        // node's, so a runtime-level deletion is preferred when one exists.
        val container = (manager.containers.values + manager.images.values + manager.networks.values + manager.volumes.values)
          .filterIsInstance<DockerContainerRuntime>().firstOrNull { it.id == id }
        // Fall back to the agent-level object when no runtime is known for this id
        container?.deleteContainer()?.await() ?: node.value.deleteContainer().await()
      }
      is DockerApplicationDependenciesGraph.Node.Volume -> {
        val id = node.id
        val manager = context.runtimesManager
        val volume = (manager.containers.values + manager.images.values + manager.networks.values + manager.volumes.values)
          .filterIsInstance<DockerVolumeRuntime>().firstOrNull { it.id == id }
        // As with containers, the agent-level volume held by the node is deleted when no volume
        // runtime has this id.
        volume?.deleteVolume()?.await() ?: node.value.deleteVolume().await()
      }
      else -> {}
    }
  }

  override suspend fun createGraph(): DockerApplicationDependenciesGraph<DockerAgentVolume> {
    // The graph is built from the agent-level objects behind the selected runtimes, queried
    // through the shared context's agent.
    val applications = runtimes.map { it.agentApplication }
    return computeVolumeDependenciesGraph(applications, context.agent)
  }
}
