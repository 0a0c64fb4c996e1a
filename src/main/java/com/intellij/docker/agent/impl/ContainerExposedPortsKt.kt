@file:JvmName("ContainerExposedPortsKt")

package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.model.ExposedPort
import com.github.dockerjava.api.model.Ports

fun CreateContainerCmd.withoutUnboundExposedPorts(): CreateContainerCmd = also {
  // Without a host config the command is returned unchanged.
  val hostConfig = hostConfig ?: return this

  val oldPorts = hostConfig.portBindings
  val newPorts = Ports()

  // Ports without bindings, including null binding arrays, are left out of the rebuilt set.
  for ((exposedPort, bindings) in oldPorts?.bindings ?: emptyMap()) {
    bindings?.forEach { newPorts.bind(exposedPort, it) }
  }

  hostConfig.withPortBindings(newPorts)
  withHostConfig(hostConfig)
}

/**
 * Extend exposed ports with ports from [HostConfig.portBindings].
 */
fun CreateContainerCmd.withAllBoundPortsExposed(): CreateContainerCmd = also {
  val exposedPorts = exposedPorts.orEmpty()
  val exposedByPort = exposedPorts.associateBy { it }
  val bindings = hostConfig?.portBindings?.bindings.orEmpty()

  // Matching is by port number and protocol, so a bound 80/udp is added even when 80/tcp is
  // already exposed.
  val notExposedWithBindings = bindings.keys.filterNot { it in exposedByPort }

  if (notExposedWithBindings.isNotEmpty()) {
    val fixedExposed = buildList<ExposedPort> {
      addAll(exposedByPort.values)
      addAll(notExposedWithBindings)
    }

    withExposedPorts(fixedExposed)
  }
}
