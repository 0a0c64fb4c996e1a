/*
 * Describes the GitLab registry kind. Its configurator fixes the address to gitlab.com and labels
 * the password field as a token. Its root builds the registry model through gitlabRegistry from
 * three inputs: the configured address, the executor the root supplies, and the configuration's
 * userdata.
 */
package com.intellij.docker.view.registry

import com.intellij.docker.agent.registry.model.gitlabRegistry
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.utils.userdata
import com.intellij.docker.view.registry.node.DockerRegistryRoot

class DockerGitlabRegistryProvider private constructor() : DockerRegistryProvider() {

  override val registryName: String = "GitLab"

  override val id: String = "DockerGitlabRegistryProvider"

  override fun createConfigurator(): Configurator {
    return object : Configurator.Default(
      isAddressEditable = false,
      passwordLabel = DockerBundle.message("DockerRegistryConfigurable.token.text"),
      defaultAddress = "gitlab.com"
    ) {
      override fun validate(registry: DockerRegistryConfiguration) {
        // Only the stored token is checked, since the address cannot be edited here.
        Configurator.Default.defaultPasswordValidation(registry.passwordSafe)
      }
    }
  }

  override fun doGetRegistryRoot(registry: DockerRegistryConfiguration): DockerRegistryRoot =
    DockerRegistryRoot(registry) { executor -> gitlabRegistry(registry.address, executor, registry.userdata()) }

}
