/*
 * Registry provider for Space: its configurator hides the username field and checks only the
 * password. Its registry root builds the model from the configured address, the value the root
 * hands to the lambda, and the registry's user data.
 */
package com.intellij.docker.view.registry

import com.intellij.docker.agent.registry.model.spaceRegistry
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.utils.userdata
import com.intellij.docker.view.registry.node.DockerRegistryRoot

class DockerSpaceRegistryProvider private constructor() : DockerRegistryProvider() {

  override val registryName: String = "JetBrains Space"

  override val id: String = "DockerSpaceRegistryProvider"

  override fun createConfigurator(): Configurator = object : Configurator.Default(isUsernameVisible = false) {
    // With the username field hidden, the password is the only input validated.
    override fun validate(registry: DockerRegistryConfiguration) {
      defaultPasswordValidation(registry.passwordSafe)
    }
  }

  /**
   * The lambda's argument comes from DockerRegistryRoot and is forwarded to spaceRegistry
   * unchanged.
   */
  override fun doGetRegistryRoot(registry: DockerRegistryConfiguration): DockerRegistryRoot = DockerRegistryRoot(registry) {
    spaceRegistry(registry.address, it, registry.userdata())
  }
}
