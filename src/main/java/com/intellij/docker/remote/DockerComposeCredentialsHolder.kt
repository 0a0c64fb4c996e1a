package com.intellij.docker.remote

/**
 * The connection of a remote SDK that runs in a Docker Compose service: the compose files and the service.
 */
class DockerComposeCredentialsHolder(var composeFilePaths: List<String> = emptyList(), var composeServiceName: String? = null)
