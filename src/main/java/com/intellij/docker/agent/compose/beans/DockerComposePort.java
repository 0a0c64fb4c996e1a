package com.intellij.docker.agent.compose.beans;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A published port; a null host port lets the daemon pick one.
 */
public record DockerComposePort(@Nullable String hostIp, @Nullable Integer hostPort, int containerPort, @NotNull Protocol protocol) {
  public DockerComposePort(@Nullable String hostIp, @Nullable Integer hostPort, int containerPort) {
    this(hostIp, hostPort, containerPort, Protocol.TCP);
  }

  public enum Protocol {
    TCP, UDP;

    @Override
    public String toString() {
      return name().toLowerCase(Locale.ENGLISH);
    }
  }

  /**
   * The short syntax: {@code [hostIp:][hostPort:]containerPort/protocol}; with an address and no
   * host port the host port stays empty ("0.0.0.0::80/tcp").
   */
  @NotNull
  public String toShortSyntax() {
    StringBuilder result = new StringBuilder();
    if (hostIp != null && !hostIp.isEmpty()) result.append(hostIp).append(':').append(hostPort == null ? "" : hostPort).append(':');
    else if (hostPort != null) result.append(hostPort).append(':');
    return result.append(containerPort).append('/').append(protocol).toString();
  }
}
