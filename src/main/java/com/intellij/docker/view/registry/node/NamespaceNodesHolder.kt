package com.intellij.docker.view.registry.node

import com.intellij.docker.agent.registry.model.DockerRegistry
import com.intellij.docker.registry.DockerRegistryConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async

/**
 * Loads the namespaces of a registry once, on first request, in the root's scope.
 */
internal class NamespaceNodesHolder(
  private val registry: DockerRegistry,
  private val scope: CoroutineScope,
  private val configuration: DockerRegistryConfiguration,
) {
  private val myNodes = scope.async(start = CoroutineStart.LAZY) {
    registry.getNamespaces().map { DockerNamespaceNode(configuration, it, scope) }
  }

  /**
   * True until the namespaces have been loaded (or their load has failed).
   */
  fun isLoading(): Boolean = !myNodes.isCompleted

  suspend fun getNamespaceNodes(): List<DockerNamespaceNode> = myNodes.await()

  fun cancel() {
    myNodes.cancel()
  }
}
