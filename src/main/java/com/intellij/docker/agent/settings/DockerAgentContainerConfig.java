package com.intellij.docker.agent.settings;

import com.github.dockerjava.api.command.CreateContainerCmd;
import com.intellij.docker.agent.impl.CreateContainerCmdConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Container settings as the agent's callers give them; a null value means "not set".
 */
public interface DockerAgentContainerConfig {
  default String @Nullable [] getEntrypoint() {
    return null;
  }

  default String @Nullable [] getCommand() {
    return null;
  }

  @Nullable
  default String getContainerName() {
    return null;
  }

  @Nullable
  default String getUser() {
    return null;
  }

  default DockerLabel @Nullable [] getLabels() {
    return null;
  }

  default DockerVolumesFrom @Nullable [] getVolumesFrom() {
    return null;
  }

  @Nullable
  default String getNetworkMode() {
    return null;
  }

  default String @Nullable [] getExtraHosts() {
    return null;
  }

  @Nullable
  default String getWorkingDir() {
    return null;
  }

  @Nullable
  default Boolean getNetworkDisabled() {
    return null;
  }

  @Nullable
  default Boolean getPublishAllPorts() {
    return null;
  }

  default boolean isPublishAllPorts() {
    return Boolean.TRUE.equals(getPublishAllPorts());
  }

  default DockerPortBinding @Nullable [] getPortBindings() {
    return null;
  }

  default Integer @Nullable [] getExposedPorts() {
    return null;
  }

  default DockerLink @Nullable [] getLinks() {
    return null;
  }

  default DockerVolumeBinding @Nullable [] getVolumeBindings() {
    return null;
  }

  default DockerEnvVar @Nullable [] getEnvVars() {
    return null;
  }

  @Nullable
  default Boolean getStdinOnce() {
    return null;
  }

  /**
   * Further docker-java settings that have no field here; a fresh command with a host config each
   * time, so callers may change it.
   */
  @NotNull
  default CreateContainerCmd getContainerCmdConfig() {
    return new CreateContainerCmdConfig();
  }
}
