/*
 * Removes the event's element id from the manager's volumes; an id that is not present changes
 * nothing.
 */
package com.intellij.docker

import com.intellij.docker.agent.events.DockerEvent

internal class DockerRuntimesManagerClosure5x10(private val manager: DockerRuntimesManager, private val event: DockerEvent) : suspend () -> Unit {
  override suspend fun invoke() {
    manager.myVolumes.remove(event.elementId)
  }
}
