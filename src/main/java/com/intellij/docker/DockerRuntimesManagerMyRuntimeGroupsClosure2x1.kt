/*
 * Produces the four fixed group runtimes for the manager's context and project as a lazy sequence.
 */
package com.intellij.docker

import com.intellij.docker.agent.DockerAgentApplication
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.runtimes.DockerPhysicalRuntime

internal class DockerRuntimesManagerMyRuntimeGroupsClosure2x1(private val manager: DockerRuntimesManager) : () -> Sequence<DockerGroupRuntime<out DockerPhysicalRuntime<out DockerAgentApplication>>> {
  /**
   * The sequence is cold: each iteration builds new group objects, in the order containers,
   * images, networks, volumes.
   */
  override fun invoke() = sequence {
    yield(DockerGroupRuntime.ContainersGroup(manager.context, manager.project))
    yield(DockerGroupRuntime.ImagesGroup(manager.context, manager.project))
    yield(DockerGroupRuntime.NetworksGroup(manager.context, manager.project))
    yield(DockerGroupRuntime.VolumesGroup(manager.context, manager.project))
  }
}
