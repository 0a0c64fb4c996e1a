/*
 * Holds the ids under which the SSH configurator is recognised and under which it stores its SSH
 * config id, and reads that stored id back from a server.
 */
@file:JvmName("DockerConnectionConfiguratorKt")

package com.intellij.docker.connection

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.remoteServer.configuration.RemoteServer

internal const val DOCKER_SSH_CONFIGURATOR_ID: String = "DockerSshConnectionConfigurator"
internal const val DOCKER_SSH_CONFIG_ID: String = "DockerSshConnectionConfigurator.SshConfigId"

internal val RemoteServer<DockerCloudConfiguration>.sshId: String?
  get() {
    val sshCfg = (configuration.takeIf { it.customConfiguratorId == DOCKER_SSH_CONFIGURATOR_ID })
    // The result is null when another configurator owns the server or no entry exists. A
    // non-String value throws ClassCastException.
    return sshCfg?.contributedData?.get(DOCKER_SSH_CONFIG_ID) as String?
  }
