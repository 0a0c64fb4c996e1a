package com.intellij.docker.view.details.network

import com.github.dockerjava.api.model.Network
import com.intellij.docker.runtimes.DockerApplicationRuntime

/**
 * One container connected to the network, with its addresses in that network.
 */
internal data class ContainerCell(val container: DockerApplicationRuntime, val config: Network.ContainerNetworkConfig)
