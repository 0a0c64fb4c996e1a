/*
 * Deletes Docker images along with what depends on them, by giving the shared delete performer a
 * dependency graph and per-node deletion steps. createGraph builds the graph from each selected
 * runtime's agent application, using the first runtime's context agent. deleteNode removes one
 * image or container node, preferring a registered runtime and otherwise using the node's agent
 * object, while deleteRuntime deletes a selected image through its own runtime.
 */
package com.intellij.docker.ui.deletePerformer

import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.delete.helper.DockerApplicationDependenciesGraph
import com.intellij.docker.agent.delete.helper.DockerApplicationDependenciesGraph.Node.Container
import com.intellij.docker.agent.delete.helper.DockerApplicationDependenciesGraph.Node.Image
import com.intellij.docker.agent.delete.helper.computeImageDependenciesGraph
import com.intellij.docker.runtimes.DockerContainerRuntime
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.runtimes.DockerRuntimeContext
import com.intellij.openapi.project.Project
import kotlinx.coroutines.future.await

class DockerDeleteImagesPerformer(runtimes: List<DockerImageRuntime>,
                                  project: Project? = null
) : DockerRuntimeAbstractDeletePerformer<DockerImageRuntime>(runtimes, project) {

  /**
   * The list must be non-empty, or first() throws; only the first runtime's context is used, so
   * its agent and runtimes manager serve every node.
   */
  private val context: DockerRuntimeContext = runtimes.first().context
  override suspend fun createGraph(): DockerApplicationDependenciesGraph<DockerAgentImage> =
    computeImageDependenciesGraph(runtimes.map { it.agentApplication }, context.agent)

  // Deletes through the known runtime if there is one, otherwise directly through the agent
  override suspend fun deleteNode(node: DockerApplicationDependenciesGraph.Node<*>) {
    // Graph nodes other than images and containers are skipped.
    when (node) {
      is Image -> {
        val id = node.id
        // All four runtime maps are merged and then narrowed by type, so a matching image runtime
        // is found whichever map holds it; the match is by id.
        val nodeRuntime =
          (context.runtimesManager.containers.values +
           context.runtimesManager.images.values +
           context.runtimesManager.networks.values +
           context.runtimesManager.volumes.values)
            .filterIsInstance<DockerImageRuntime>()
            .find { it.id == id }
        nodeRuntime?.deleteImage()?.await() ?: (node.value as DockerAgentImage).deleteImage().await()
      }
      is Container -> {
        val id = node.id
        val nodeRuntime =
          (context.runtimesManager.containers.values +
           context.runtimesManager.images.values +
           context.runtimesManager.networks.values +
           context.runtimesManager.volumes.values)
            .filterIsInstance<DockerContainerRuntime>()
            .find { it.id == id }
        nodeRuntime?.deleteContainer()?.await() ?: (node.value as DockerAgentContainer).deleteContainer().await()
      }
      else -> {}
    }
  }

  override suspend fun deleteRuntime(runtime: DockerImageRuntime) {
    runtime.deleteImage().await()
  }
}
