/*
 * Turns the agent container's reported state into a fresh status object on every call. Created and
 * exited become Stopped, paused becomes Paused, and the running and health-check states become the
 * matching Up variants.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.DockerContainerStatus
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentContainerState

internal fun createStatusFromAgentContainer(agentApplication: DockerAgentContainer): DockerContainerStatus =
  when (agentApplication.containerState) {
    // A container that was created but never started is shown the same way as an exited one.
    DockerAgentContainerState.CREATED -> DockerContainerStatus.Stopped()
    DockerAgentContainerState.EXITED -> DockerContainerStatus.Stopped()
    DockerAgentContainerState.PAUSED -> DockerContainerStatus.Paused()
    DockerAgentContainerState.RUNNING -> DockerContainerStatus.Up.Running()
    DockerAgentContainerState.HEALTH_CHECK_STARTING -> DockerContainerStatus.Up.CheckHealthy()
    DockerAgentContainerState.RUNNING_HEALTHY -> DockerContainerStatus.Up.Healthy()
    // Every state without its own branch falls through to Stopped.
    DockerAgentContainerState.RUNNING_UNHEALTHY -> DockerContainerStatus.Up.Unhealthy()
    else -> DockerContainerStatus.Stopped()
  }
