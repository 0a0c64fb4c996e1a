/*
 * Handles a volume mount event by pointing the volume's runtime at the mounted container, or at
 * null when the event carries no container id.
 */
package com.intellij.docker

import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.runtimes.DockerContainerRuntime

class DockerRuntimesManagerClosure5x11 internal constructor(private val manager: DockerRuntimesManager, private val e: DockerEvent) : suspend () -> Unit {
  override suspend operator fun invoke() {
    val volumeRuntime = manager.myVolumes[e.elementId] ?: return
    // The cast throws unless the event is a Volume.Mount.
    val containerId = (e as DockerEvent.Volume.Mount).containerId
    volumeRuntime.attachedToContainer = (if (containerId != null) manager.myContainers[containerId] else null) as DockerContainerRuntime?
  }
}
