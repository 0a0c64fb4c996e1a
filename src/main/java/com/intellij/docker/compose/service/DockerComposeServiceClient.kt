package com.intellij.docker.compose.service

import com.intellij.docker.compose.service.commands.ComposeServiceRunCmd
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime

/**
 * Commands run in the services of compose projects on one Docker connection.
 */
class DockerComposeServiceClient private constructor(private val dockerRuntime: RemoteDockerRuntime) {
  fun runServiceCmd(): ComposeServiceRunCmd = ComposeServiceRunCmd(dockerRuntime)

  companion object {
    @JvmStatic
    fun getInstance(dockerRuntime: RemoteDockerRuntime): DockerComposeServiceClient = DockerComposeServiceClient(dockerRuntime)
  }
}
