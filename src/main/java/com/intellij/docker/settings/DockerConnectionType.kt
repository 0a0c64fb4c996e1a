package com.intellij.docker.settings

/**
 * The kind of a Docker connection as the usage statistics report it.
 */
enum class DockerConnectionType {
  DOCKER_FOR_WINDOWS,
  DOCKER_FOR_MAC,
  UNIX_SOCKET,
  TCP,
  SSH,
  WSL,
  COLIMA,
  MINIKUBE,
  UNKNOWN
}
