/*
 * Pairs a container id with a read-only flag for its volumes.
 */
package com.intellij.docker.agent.settings;

public interface DockerVolumesFrom {
  String getContainerId();

  boolean isReadOnly();
}
