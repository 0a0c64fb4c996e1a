/*
 * Asks the agent for the network named by the event and refreshes or creates its runtime from the
 * result; a null lookup changes nothing.
 */
package com.intellij.docker

import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.utils.getOrNullAndLogException

class DockerRuntimesManagerClosure5x14 internal constructor(private val manager: DockerRuntimesManager, private val e: DockerEvent) : suspend () -> Unit {
  override suspend operator fun invoke() {
    manager.context.agent.findNetwork(e.elementId).getOrNullAndLogException(DockerRuntimesManager.logger)?.let { agentNetwork ->
      manager.updateOrCreateNetworkRuntime(agentNetwork)
    }
  }
}
