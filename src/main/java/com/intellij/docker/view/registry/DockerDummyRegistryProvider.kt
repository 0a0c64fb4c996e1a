package com.intellij.docker.view.registry

import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.view.registry.node.DockerRegistryRoot

/**
 * Stands for a registry whose provider id matches no registered provider: it offers no settings
 * panel and no registry tree.
 */
internal class DockerDummyRegistryProvider : DockerRegistryProvider() {
  override val id: String = "DockerDummyRegistryProvider"

  override val registryName: String = "Unknown"

  override fun createConfigurator(): Configurator? = null

  override fun doGetRegistryRoot(registry: DockerRegistryConfiguration): DockerRegistryRoot? = null
}
