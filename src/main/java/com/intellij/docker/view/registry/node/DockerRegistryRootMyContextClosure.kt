/*
 * Builds a fresh DockerRegistryRootContext on each invoke, creating the registry from a new
 * request executor and wrapping it in a namespace holder tied to the root's scope and
 * configuration.
 */
package com.intellij.docker.view.registry.node

import com.intellij.docker.agent.registry.model.DockerRegistry
import com.intellij.docker.agent.util.HttpRequestExecutor

internal class DockerRegistryRootMyContextClosure(
    private val registry: (HttpRequestExecutor) -> DockerRegistry,
    private val root: DockerRegistryRoot,
) : () -> DockerRegistryRootContext {
    override fun invoke(): DockerRegistryRootContext {
        // The same executor instance goes both into the registry factory and into the returned
        // context.
        val requestExecutor = HttpRequestExecutor()
        val dockerRegistry = this.registry(requestExecutor)
        val namespaceNodesHolder = NamespaceNodesHolder(dockerRegistry, root.myScope, root.configuration)
        return DockerRegistryRootContext(requestExecutor, dockerRegistry, namespaceNodesHolder)
    }
}
