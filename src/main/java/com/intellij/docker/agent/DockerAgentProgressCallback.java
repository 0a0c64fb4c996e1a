package com.intellij.docker.agent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

/**
 * Receives the outcome of a long-running agent operation such as a pull or push.
 */
public interface DockerAgentProgressCallback {
  void succeeded(@Nls @Nullable String message);

  void failed(@Nls @Nullable String errorMessage);
}
