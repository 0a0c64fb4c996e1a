/*
 * Declares a fluent builder for a compose service: each with-method takes a value that may be null
 * and returns the builder as its own type T, so calls chain, and build() produces a result of type
 * R. The recursive bound on T lets a subtype's methods return that subtype instead of this
 * interface.
 */
package com.intellij.docker.agent.compose.beans;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumesFrom;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DockerComposeServiceBuilder<T extends DockerComposeServiceBuilder<T, R>, R> {

  @NotNull
  T withWorkingDir(@Nullable String workingDir);

  /**
   * Takes the entrypoint as separate arguments, while withEntrypointLine takes it as one string.
   */
  @NotNull
  T withEntrypoint(String @Nullable ... args);

  @NotNull
  T withEntrypointLine(@Nullable String argsLine);

  @NotNull
  T withCommand(String @Nullable ... args);

  @NotNull
  T withExtraHosts(String @Nullable ... args);

  @NotNull
  T withCommandLine(@Nullable String argsLine);

  /**
   * Two overloads accept volume bindings either as DockerVolumeBinding settings or as
   * ServiceVolume values.
   */
  @NotNull
  T withBindVolumes(DockerVolumeBinding @Nullable [] volumeBindings);

  @NotNull
  T withBindVolumes(ServiceVolume @Nullable [] volumeBindings);

  @NotNull
  T withVolumesFrom(DockerVolumesFrom @Nullable [] volumesFrom);

  @NotNull
  T withEnvironment(@Nullable Map<String, String> env);

  @NotNull
  T withUser(@Nullable String user);

  @NotNull
  T withRestartPolicy(@Nullable RestartPolicy policy);

  @NotNull
  T withStdinOpen(@Nullable Boolean stdinOpen);

  @NotNull
  T withPorts(@Nullable List<DockerComposePort> ports);

  @NotNull
  T withDependsOn(@Nullable List<String> serviceNames);

  @NotNull
  T withNetworkMode(@Nullable String networkMode);

  @NotNull
  R build();
}
