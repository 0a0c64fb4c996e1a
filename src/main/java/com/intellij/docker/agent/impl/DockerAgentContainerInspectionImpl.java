/*
 * Adds the container's runtime state from an inspect response to the command-derived config from
 * the parent class, reporting whether the container is running and its health status.
 */
package com.intellij.docker.agent.impl;

import com.github.dockerjava.api.command.CreateContainerCmd;
import com.github.dockerjava.api.command.HealthState;
import com.github.dockerjava.api.command.InspectContainerResponse;
import com.intellij.docker.agent.settings.DockerAgentContainerInspection;

import java.util.Optional;

/**
 * @see DockerAgentContainerInspection
 */
class DockerAgentContainerInspectionImpl extends DockerAgentContainerConfigImpl implements DockerAgentContainerInspection {
  /**
   * Must be non-null, because both accessors dereference it directly.
   */
  private final InspectContainerResponse.ContainerState myContainerState;

  DockerAgentContainerInspectionImpl(CreateContainerCmd cmd, InspectContainerResponse.ContainerState state) {
    super(cmd);
    myContainerState = state;
  }

  @Override
  public boolean isRunning() {
    // A missing running flag counts as not running.
    return valueOrFalse(myContainerState.getRunning());
  }

  @Override
  public String getHealthStatus() {
    // Returns null when the state carries no health information.
    return Optional
      .ofNullable(myContainerState.getHealth())
      .map(HealthState::getStatus)
      .orElse(null);
  }

  private static boolean valueOrFalse(Boolean booleanFromApi) {
    return booleanFromApi != null
           ? booleanFromApi
           : false;
  }
}
