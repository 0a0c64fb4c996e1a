package com.intellij.docker.remote

import com.intellij.remote.ext.CredentialsCase

/**
 * Handles a remote SDK's connection when it is a Docker Compose service.
 */
abstract class DockerComposeCredentialsCase : CredentialsCase<DockerComposeCredentialsHolder> {
  override fun getCredentialsClass(): Class<DockerComposeCredentialsHolder> = DockerComposeCredentialsHolder::class.java
}
