package com.intellij.docker.agent.impl

import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.api.model.Container
import com.intellij.docker.agent.settings.DockerAgentContainerInspection
import com.intellij.docker.agent.util.execOnIO

suspend fun DockerClient.inspectContainer(container: Container): DockerAgentContainerInspection {
  val inspectContainerCmd = inspectContainerCmd(container.id)
  val inspectResponse = inspectContainerCmd.execOnIO()
  val inspection: CreateContainerCmdInspection = CreateContainerCmdInspection(inspectResponse)
  val cmdConfig: CreateContainerCmdConfig = CreateContainerCmdConfig()
  val containerName: String? = inspectResponse.name

  // A container without a name leaves the config name unset rather than set to null.
  if (containerName != null) {
    cmdConfig.withName(containerName)
  }

  // The identity mapper copies inspected values into the config unchanged.
  val transfer: CreateContainerCmdValueTransfer = createContainerCmdValueTransfer { it }
  transfer.transferFromTo(inspection, cmdConfig)
  // Only the rebuilt create command and the runtime state are kept from the inspection.
  return DockerAgentContainerInspectionImpl(
    cmd = cmdConfig,
    state = inspectResponse.state)
}
