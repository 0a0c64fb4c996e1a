package com.intellij.docker.agent.settings;

import org.jetbrains.annotations.Nullable;

/**
 * Settings of an existing container, with its run state.
 */
public interface DockerAgentContainerInspection extends DockerAgentContainerConfig {
  boolean isRunning();

  @Nullable
  String getHealthStatus();
}
