package com.intellij.docker.agent.settings;

public interface DockerVolumeBinding {
  String getContainerPath();

  /**
   * Null for an anonymous volume; a name without a slash is a named volume.
   */
  String getHostPath();

  boolean isReadOnly();
}
