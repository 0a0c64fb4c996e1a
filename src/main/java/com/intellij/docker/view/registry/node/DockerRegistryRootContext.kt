package com.intellij.docker.view.registry.node

import com.intellij.docker.agent.registry.model.DockerRegistry
import com.intellij.docker.agent.util.HttpRequestExecutor
import java.io.Closeable

/**
 * One connection of a registry root: the request executor, the registry built on it and the
 * namespaces loaded through it. Closing it stops a namespace load still running.
 */
internal class DockerRegistryRootContext(
  val requestExecutor: HttpRequestExecutor,
  val registry: DockerRegistry,
  val namespaceNodesHolder: NamespaceNodesHolder,
) : Closeable {
  override fun close() {
    namespaceNodesHolder.cancel()
  }
}
