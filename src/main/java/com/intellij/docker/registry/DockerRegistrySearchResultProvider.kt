/*
 * Searches each registry for namespaces whose label or registry address starts with a prefix, then
 * loads each match's repositories asynchronously and hands each list to a callback.
 */
package com.intellij.docker.registry

import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.view.registry.DockerRegistryProvider
import com.intellij.docker.view.registry.node.DockerRepositoryNode
import kotlinx.coroutines.awaitAll

internal suspend fun DockerRegistryProvider.forEachRepositoryNodes(
  prefix: String,
  process: suspend (List<DockerRepositoryNode>) -> Unit,
) {
  // Registries are handled one after another, because awaitAll waits for all of one registry's
  // namespace jobs before the next registry starts.
  allRegistryNodes.map { registryNode ->
    // A registry whose namespaces cannot be loaded contributes nothing
    runCatching { registryNode.getNamespaceNodes() }.getOrElse { emptyList() }
      .filter { it.namespace.label.startsWith(prefix) || it.namespace.registry.addresses.registryAddress.address.startsWith(prefix) }
      .map { namespaceNode ->
        DockerMainCoroutineScopeHolder.getInstance().runAsync {
          process(namespaceNode.getRepositoryNodes())
        }
      }.awaitAll()
  }
}
