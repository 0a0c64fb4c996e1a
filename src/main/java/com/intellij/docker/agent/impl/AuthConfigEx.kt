/*
 * Copies agent registry credentials into docker-java's AuthConfig at construction: username,
 * password and email are always set, while the address and tokens are set only when non-null.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.AuthConfig
import com.intellij.docker.agent.DockerAuthConfig

/**
 * The docker-java form of registry credentials.
 */
class AuthConfigEx(config: DockerAuthConfig) : AuthConfig() {
  init {
    withUsername(config.username)
    withPassword(config.password)
    withEmail(config.email)
    config.serverAddress?.let { withRegistryAddress(it) }
    config.auth?.let { withAuth(it) }
    config.identityToken?.let { withIdentityToken(it) }
    config.registryToken?.let { withRegistrytoken(it) }
  }
}
