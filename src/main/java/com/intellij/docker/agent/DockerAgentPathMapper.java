package com.intellij.docker.agent;

import org.jetbrains.annotations.NotNull;

/**
 * Maps a local path, possibly with macros, to the path the Docker daemon sees.
 */
@FunctionalInterface
public interface DockerAgentPathMapper {
  @NotNull
  String mapPath(@NotNull String path);
}
