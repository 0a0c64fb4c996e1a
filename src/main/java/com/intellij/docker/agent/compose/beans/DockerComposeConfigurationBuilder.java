package com.intellij.docker.agent.compose.beans;

import org.jetbrains.annotations.NotNull;

/**
 * Builds a compose file of one format service by service: T is the concrete builder, S the builder
 * of its services and R the configuration that build produces.
 */
public interface DockerComposeConfigurationBuilder<T extends DockerComposeConfigurationBuilder<T, S, R>,
  S extends DockerComposeServiceBuilder<S, ?>,
  R extends DockerComposeConfiguration> {

  /**
   * The builder of the named service, made on first request.
   */
  @NotNull
  S addService(@NotNull String name);

  @NotNull
  R build();
}
