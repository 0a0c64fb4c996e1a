package com.intellij.docker.agent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

/**
 * Receives the outcome of a long-running agent operation such as a pull or push.
 */
public interface DockerAgentProgressCallback {
  /**
   * Progress of the current step; a total of zero means its size is unknown.
   */
  default void step(@Nullable String status, long current, long total) {
  }

  void succeeded(@Nls @Nullable String message);

  void failed(@Nls String errorMessage);
}
