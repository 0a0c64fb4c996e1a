/*
 * Replaces a container with a new one from the same image, merging the given config with the old
 * container's inspected settings. Network membership, inspection data and run state are read
 * before the forced removal, which destroys them. The replacement is then created, rejoined to
 * those networks, announced with the old id, and started only if the old container was running.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.DockerAgentContainerState
import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.agent.settings.DockerAgentContainerConfig
import com.intellij.docker.agent.util.execOnIO
import kotlinx.coroutines.future.await

internal class DockerAgentContainerImplUpdateContainerClosure(private val owner: DockerAgentContainerImpl,
                                                              private val config: DockerAgentContainerConfig) : ApiTask.Computation<Unit> {
  override suspend fun run() {
    (owner.agent as? DockerAgentImpl)?.processSyntheticEvent(DockerEvent.Container.Updating(owner.containerId))

    // Networks are keyed by id so each can be looked up again for reconnection; a null containers
    // map counts as not connected.
    val networks = owner.agent.obtainNetworks().getOrThrow().associateBy { it.network.id }
    val connectedNetworks = networks.values.map { it.network }.filter { it.containers?.containsKey(owner.containerId) ?: false }

    val inspectResponse = execOnIO(owner.client.inspectContainerCmd(owner.containerId))

    val oldContainerId = owner.containerId
    // Falls back to the owner's cached container when the lookup returns null; this state decides
    // the final restart.
    val oldContainer = owner.agent.findContainer(oldContainerId).getOrThrow()?.container ?: owner.container
    val oldContainerState = DockerAgentContainerState.forContainer(oldContainer)

    // Removal must come before creation so the new container can reuse the old name.
    execOnIO(owner.client.removeContainerCmd(oldContainerId).withForce(true))

    val inspection = CreateContainerCmdInspection(inspectResponse)
    val cmd = owner.client.createContainerCmd(owner.imageId)
                   .apply { inspectResponse.name?.let { withName(it) } }
    // Merges the given config and the inspected settings into cmd.
    CreateContainerCmdValueTransfers.createMergeForUpdate { binds -> binds }
      .mergeWithPriority(DockerAgentContainerConfigImpl(config, owner.context.agent.advancedSettingsProvider), inspection, cmd)
    cmd.withAllBoundPortsExposed()
    cmd.withoutUnboundExposedPorts()
    val createResponse = execOnIO(cmd)
    val newContainerId = createResponse.id

    // Reconnect the new container to the networks the old one was connected to
    for (con in connectedNetworks) {
      val network = networks[con.id] ?: continue
      network.connectContainer(newContainerId, null).await()
    }

    // Send synthetic event that container was updated
    val newContainer = owner.agent.findContainer(newContainerId).getOrThrow()
                       ?: throw IllegalStateException("Can't find container with id: $newContainerId")
    (owner.agent as? DockerAgentImpl)?.processSyntheticEvent(DockerEvent.Container.Updated(newContainer, oldContainerId))

    // Any other old state leaves the replacement created but not started.
    if (oldContainerState == DockerAgentContainerState.RUNNING) {
      execOnIO(owner.client.startContainerCmd(newContainerId))
    }
  }
}
