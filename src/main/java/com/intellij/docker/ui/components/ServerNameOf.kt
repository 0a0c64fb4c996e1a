/*
 * A function that maps a Docker-configured remote server to its name.
 */
package com.intellij.docker.ui.components

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.remoteServer.configuration.RemoteServer

internal val serverNameOf: (RemoteServer<DockerCloudConfiguration>) -> String = { it.name }
