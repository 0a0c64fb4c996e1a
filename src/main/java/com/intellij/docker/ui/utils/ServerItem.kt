package com.intellij.docker.ui.utils

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.remoteServer.configuration.RemoteServer

/**
 * A Docker connection as an item of a combo box, shown by its name.
 */
data class ServerItem(val server: RemoteServer<DockerCloudConfiguration>) {
  override fun toString(): String = server.name
}
