/*
 * Turns a container's state string from the daemon into a constant by matching names
 * case-insensitively; null or any unmatched string becomes UNKNOWN.
 */
package com.intellij.docker.agent

import com.github.dockerjava.api.model.Container

/**
 * State of a container as the daemon lists it.
 */
enum class DockerAgentContainerState {
  CREATED, RESTARTING, RUNNING, HEALTH_CHECK_STARTING, RUNNING_HEALTHY, RUNNING_UNHEALTHY, REMOVING, PAUSED, EXITED, DEAD, UNKNOWN;

  companion object {
    @JvmStatic
    fun forContainer(container: Container): DockerAgentContainerState = fromString(container.state)

    /**
     * For example, "Exited" gives EXITED and "up" gives UNKNOWN.
     */
    @JvmStatic
    fun fromString(state: String?): DockerAgentContainerState =
      entries.firstOrNull { it.name.equals(state, ignoreCase = true) } ?: UNKNOWN
  }
}
