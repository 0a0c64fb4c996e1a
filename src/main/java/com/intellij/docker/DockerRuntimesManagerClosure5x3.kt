/*
 * Re-keys a container runtime from its old id to its new id after an update event, and applies the
 * new agent container to it.
 */
package com.intellij.docker

import com.intellij.docker.agent.events.DockerEvent

class DockerRuntimesManagerClosure5x3 internal constructor(private val e: DockerEvent, private val manager: DockerRuntimesManager) : suspend () -> Unit {
  override suspend operator fun invoke() {
    // The cast throws unless the event is a Container.Updated.
    val newAgentContainer = (e as DockerEvent.Container.Updated).newContainer
    manager.myContainers.removeWithoutDisposing(e.oldContainerId)
      ?.also { runtime ->
        manager.myContainers.also { map ->
          runtime.setAgentApplication(newAgentContainer, true)
          map[e.elementId] = runtime
        }
        // The new id leaves myUpdatingContainers only when a runtime was found under the old id.
        manager.myUpdatingContainers.remove(e.elementId)
      }
  }
}
