/*
 * Fills an empty settings holder from an inspected container. Config fields come first, then
 * platform and host config. The result can be copied onto a new create-container command.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.InspectContainerResponse
import com.github.dockerjava.api.model.Volume

/**
 * The settings of an existing container, read from its inspection, in the form of a create-container
 * command, so they can be copied onto a new one.
 */
class CreateContainerCmdInspection(response: InspectContainerResponse) : CreateContainerCmdConfig() {
  init {
    // Each field is copied only when the inspection has it, so absent values keep the holder's
    // defaults.
    response.config?.let { config ->
      config.hostName?.let { withHostName(it) }
      config.domainName?.let { withDomainName(it) }
      config.user?.let { withUser(it) }
      config.attachStdin?.let { withAttachStdin(it) }
      config.attachStdout?.let { withAttachStdout(it) }
      config.attachStderr?.let { withAttachStderr(it) }
      config.portSpecs?.let { withPortSpecs(*it) }
      config.tty?.let { withTty(it) }
      config.stdinOpen?.let { withStdinOpen(it) }
      config.stdInOnce?.let { withStdInOnce(it) }
      config.env?.let { withEnv(*it) }
      config.cmd?.let { withCmd(*it) }
      config.healthcheck?.let { withHealthcheck(it) }
      config.entrypoint?.let { withEntrypoint(*it) }
      config.image?.let { withImage(it) }
      // Only the map's keys are used, each becoming a Volume of that path: {"/data": {}} gives
      // Volume("/data").
      config.volumes?.keys?.map { Volume(it) }?.let { withVolumes(it) }
      config.workingDir?.let { withWorkingDir(it) }
      config.macAddress?.let { withMacAddress(it) }
      config.onBuild?.let { withOnBuild(it.toList()) }
      config.networkDisabled?.let { withNetworkDisabled(it) }
      config.exposedPorts?.let { withExposedPorts(*it) }
      config.labels?.let { withLabels(it) }
    }
    // An empty platform is treated as absent.
    response.platform?.takeIf { it.isNotEmpty() }?.let { withPlatform(it) }
    // The inspected host config replaces the holder's empty one whole.
    response.hostConfig?.let { withHostConfig(it) }
  }
}
