package com.intellij.docker

import com.intellij.docker.agent.DockerAgentApplication
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.runtimes.DockerPhysicalRuntime

import kotlin.sequences.SequenceScope

/**
 * Lazily yields the four fixed groups, in this order: containers, images, networks, volumes.
 */
internal class DockerRuntimesManagerMyRuntimeGroupsClosure2x1(private val manager: DockerRuntimesManager) : suspend SequenceScope<DockerGroupRuntime<out DockerPhysicalRuntime<out DockerAgentApplication>>>.() -> Unit {
  override suspend fun invoke(scope: SequenceScope<DockerGroupRuntime<out DockerPhysicalRuntime<out DockerAgentApplication>>>) {
    scope.yield(DockerGroupRuntime.ContainersGroup(manager.context, manager.project))
    scope.yield(DockerGroupRuntime.ImagesGroup(manager.context, manager.project))
    scope.yield(DockerGroupRuntime.NetworksGroup(manager.context, manager.project))
    scope.yield(DockerGroupRuntime.VolumesGroup(manager.context, manager.project))
  }
}
