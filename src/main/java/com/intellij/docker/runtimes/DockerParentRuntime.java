package com.intellij.docker.runtimes;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * A runtime whose node in the Services view holds child runtimes.
 */
public interface DockerParentRuntime {
  @NotNull
  List<? extends DockerRuntime> getChildren();
}
