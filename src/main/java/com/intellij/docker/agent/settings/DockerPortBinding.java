package com.intellij.docker.agent.settings;

import org.jetbrains.annotations.Nullable;

public interface DockerPortBinding {
  int getContainerPort();

  /**
   * Null lets the daemon pick a free host port.
   */
  @Nullable
  Integer getHostPort();

  @Nullable
  String getHostIp();

  /**
   * "tcp", "udp" or "sctp".
   */
  String getProtocol();
}
