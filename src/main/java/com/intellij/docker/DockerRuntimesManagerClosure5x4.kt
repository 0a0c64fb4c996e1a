/*
 * Maps a container lifecycle event to a status and sets that status on the container's runtime;
 * Kill, Die and Stop all give Stopped, and Restart gives Up.Running.
 */
package com.intellij.docker

import com.intellij.docker.agent.events.DockerEvent

class DockerRuntimesManagerClosure5x4 internal constructor(private val manager: DockerRuntimesManager, private val e: DockerEvent) : suspend () -> Unit {
  override suspend operator fun invoke() {
    // The lookup runs first, so an id with no runtime returns before the cast and before the else
    // branch can throw for other container events.
    manager.myContainers[e.elementId]
      ?.also { runtime ->
        val status = when (e as DockerEvent.Container) {
          is DockerEvent.Container.Kill, is DockerEvent.Container.Die, is DockerEvent.Container.Stop -> DockerContainerStatus.Stopped()
          is DockerEvent.Container.Pause -> DockerContainerStatus.Paused()
          is DockerEvent.Container.Unhealthy -> DockerContainerStatus.Up.Unhealthy()
          is DockerEvent.Container.Healthy -> DockerContainerStatus.Up.Healthy()
          is DockerEvent.Container.Unpause, is DockerEvent.Container.Restart -> DockerContainerStatus.Up.Running()
          else -> throw IllegalStateException()
        }
        runtime.setStatus(status)
      }
  }
}
