/*
 * Wraps another DockerAuthProvider and passes host listing straight through; when the delegate has
 * no credentials for a host, it builds them from
 * DockerRegistryProvider.getFirstRegistryByAddress(host).
 */
package com.intellij.docker.auth

import com.github.dockerjava.api.model.AuthConfig
import com.intellij.docker.agent.auth.DockerAuthProvider
import com.intellij.docker.view.registry.DockerRegistryProvider

class DockerRegistryAwareAuthProvider(private val delegate: DockerAuthProvider) : DockerAuthProvider {
  override fun listAllSupportedHosts(): List<String> {
    return delegate.listAllSupportedHosts()
  }

  override fun getAuthConfig(host: String): AuthConfig? {
    return delegate.getAuthConfig(host)
           ?: DockerRegistryProvider.getFirstRegistryByAddress(host)
             ?.let {
               AuthConfig().apply {
                 val username = it.username
                 val password = it.getPasswordSafe()
                 // A null or blank username or password is left unset rather than sent as empty,
                 // but the registry address is always set to the requested host.
                 if (!username.isNullOrBlank()) {
                   withUsername(username)
                 }
                 if (!password.isNullOrBlank()) {
                   withPassword(password)
                 }
                 withRegistryAddress(host)
               }
             }
  }
}
