/*
 * Holds the settings shared by service commands and exposes them through chained setters. Each
 * with* call stores its value and returns the command typed as the concrete subclass T, so
 * subclass methods can follow in the same chain. The runtime is fixed at construction. The other
 * fields start null and stay null until they are set.
 */
package com.intellij.docker.compose.service.commands;

import com.intellij.docker.agent.settings.DockerVolumesFrom;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

/**
 * What a command run in a Docker Compose service holds: the runtime it runs on, the compose project
 * name and environment, the containers it takes volumes from and the volume it shares.
 */
public abstract class AbstractServiceCmd<T extends AbstractServiceCmd<T>> {
  private final @NotNull RemoteDockerRuntime myDockerRuntime;
  private @Nullable String myProjectName;
  private @Nullable Map<String, String> myEnvs;
  private DockerVolumesFrom @Nullable [] myVolumesFrom;
  private @Nullable SharedVolume mySharedVolume;

  protected AbstractServiceCmd(@NotNull RemoteDockerRuntime dockerRuntime) {
    myDockerRuntime = dockerRuntime;
  }

  /**
   * This unchecked cast holds as long as each subclass passes itself as T, as ComposeServiceRunCmd
   * does.
   */
  @SuppressWarnings("unchecked")
  private T self() {
    return (T)this;
  }

  public @NotNull RemoteDockerRuntime getDockerRuntime() {
    return myDockerRuntime;
  }

  public @Nullable String getProjectName() {
    return myProjectName;
  }

  /**
   * Passing null clears a project name that was set earlier.
   */
  public T withProjectName(@Nullable String projectName) {
    myProjectName = projectName;
    return self();
  }

  public @Nullable Map<String, String> getEnvs() {
    return myEnvs;
  }

  public T withEnvs(@Nullable Map<String, String> envs) {
    myEnvs = envs;
    return self();
  }

  public DockerVolumesFrom @Nullable [] getVolumesFrom() {
    return myVolumesFrom;
  }

  /**
   * The array is stored as given, so later changes the caller makes to it are visible here.
   */
  public T withVolumesFrom(DockerVolumesFrom @Nullable [] volumesFrom) {
    myVolumesFrom = volumesFrom;
    return self();
  }

  public @Nullable SharedVolume getSharedVolume() {
    return mySharedVolume;
  }

  public T withSharedVolume(@Nullable SharedVolume sharedVolume) {
    mySharedVolume = sharedVolume;
    return self();
  }
}
