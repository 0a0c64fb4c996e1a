/*
 * Wraps a default docker-java client config, passing connection and registry settings straight
 * through while taking registry credentials from an auth provider. The provider is built lazily
 * from the delegate's docker config path. Per-image lookups ask the provider first and fall back
 * to the delegate. The full credential map merges the provider's answers over the delegate's own
 * entries.
 */
package com.intellij.docker.agent.auth

import com.github.dockerjava.api.model.AuthConfig
import com.github.dockerjava.api.model.AuthConfigurations
import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientConfig
import com.intellij.docker.agent.DockerRepoTag

class DockerClientConfigWithCustomAuth(
  private val authProviderCreator: DockerAuthProvider.Creator,
  private val delegate: DefaultDockerClientConfig,
) : DockerClientConfig {
  override fun getApiVersion() = delegate.apiVersion
  override fun getDockerHost() = delegate.dockerHost
  override fun getRegistryEmail() = delegate.registryEmail
  override fun getRegistryPassword() = delegate.registryPassword
  override fun getRegistryUrl() = delegate.registryUrl
  override fun getRegistryUsername() = delegate.registryUsername

  override fun getSSLConfig() = delegate.getSSLConfig()

  /**
   * Built on first use, so a config that never asks for credentials never creates a provider.
   */
  private val authProvider by lazy {
    authProviderCreator.create(delegate.dockerConfigPath)
  }

  override fun effectiveAuthConfig(imageName: String): AuthConfig? {
    val registry = DockerRepoTag.fromString(imageName).domain

    // Images with no registry domain skip the provider, and so does a null answer from it, leaving
    // the delegate's own lookup to decide.
    if (!registry.isNullOrBlank()) {
      authProvider.getAuthConfig(registry)?.let { return it }
    }

    return delegate.effectiveAuthConfig(imageName)
  }

  override fun getAuthConfigurations(): AuthConfigurations {
    val newAuthsFromProvider = LinkedHashMap<String, AuthConfig>()
    val oldAuthsFromProvider = delegate.authConfigurations.configs.keys.toSet()

    // First ask the provider about the hosts already known to the default config,
    // then about any other hosts the provider supports.
    for (nextKnownHost in oldAuthsFromProvider) {
      // The result is stored under the config's own registryAddress, which may differ from the
      // host that was asked about.
      newAuthsFromProvider.putConfig(authProvider.getAuthConfig(nextKnownHost))
    }

    for (nextKnownHost in authProvider.listAllSupportedHosts()) {
      // A host is skipped only if an earlier result used exactly that string as its
      // registryAddress.
      if (!newAuthsFromProvider.containsKey(nextKnownHost)) {
        newAuthsFromProvider.putConfig(authProvider.getAuthConfig(nextKnownHost))
      }
    }

    // Provider entries replace delegate entries that have the same key; delegate entries the
    // provider did not answer for stay as they are.
    return delegate.authConfigurations.also { result ->
      result.configs.putAll(newAuthsFromProvider)
    }
  }

  companion object {
    /**
     * Null configs are dropped, so hosts the provider cannot answer keep whatever the delegate
     * had.
     */
    private fun MutableMap<String, AuthConfig>.putConfig(config: AuthConfig?) {
      if (config != null) put(config.registryAddress, config)
    }
  }
}
