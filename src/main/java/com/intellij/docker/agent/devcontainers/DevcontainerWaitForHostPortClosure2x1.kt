package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.impl.inspectContainer
import com.intellij.docker.agent.settings.DockerPortBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class DevcontainerWaitForHostPortClosure2x1(
  private val devcontainer: Devcontainer,
) : suspend (FlowCollector<DockerPortBinding>) -> Unit {
  override suspend fun invoke(collector: FlowCollector<DockerPortBinding>) {
    // There is no retry limit; the loop ends only on success or cancellation of the collecting
    // coroutine.
    while (true) {
      // Retry until the backend port has a non-zero host port binding.
      val portBinding = devcontainer.agent.dockerClient.inspectContainer(devcontainer.agentContainer.container).portBindings
        ?.find { it.containerPort == devcontainer.backendPort }
      // A null or zero host port means the binding is not yet published, so keep polling.
      if (portBinding!=null && portBinding.hostPort!=null && portBinding.hostPort!=0) {
        // Exactly one binding is emitted, then the flow completes.
        collector.emit(portBinding)
        return
      }
      // Wait a little bit before attempting to retrieve the port again.
      delay(200)
    }
  }
}
