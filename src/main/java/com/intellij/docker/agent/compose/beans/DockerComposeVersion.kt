package com.intellij.docker.agent.compose.beans

/**
 * The format of a compose file: the legacy one, one with a "version" key, or one with only a
 * "services" key (the compose specification).
 */
sealed class DockerComposeVersion {
  object V1 : DockerComposeVersion()

  object Implicit : DockerComposeVersion()

  data class Explicit(val version: String) : DockerComposeVersion()
}
