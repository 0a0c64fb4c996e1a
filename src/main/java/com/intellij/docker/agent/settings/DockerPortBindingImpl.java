/*
 * Mutable port binding: a container port, an optional host port and IP, and a protocol that
 * defaults to tcp. fromString parses a publish value from the right: the protocol after the last
 * slash, the container port after the last colon, then the host port and IP before it.
 * toCommandLineString writes that form back. Equality and hashing cover all four fields.
 */
package com.intellij.docker.agent.settings;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerPortBindingImpl implements DockerPortBinding {
  private int myContainerPort;
  private Integer myHostPort;
  private String myHostIp;
  /**
   * fromString lowercases whatever follows the slash and stores it here.
   */
  private String myProtocol = "tcp";

  public DockerPortBindingImpl() {
  }

  /** A copy of the given binding. */
  public DockerPortBindingImpl(DockerPortBinding other) {
    myContainerPort = other.getContainerPort();
    myHostPort = other.getHostPort();
    myHostIp = other.getHostIp();
    myProtocol = other.getProtocol();
  }

  @Override
  public int getContainerPort() {
    return myContainerPort;
  }

  public void setContainerPort(int containerPort) {
    myContainerPort = containerPort;
  }

  @Override
  public @Nullable Integer getHostPort() {
    return myHostPort;
  }

  public void setHostPort(@Nullable Integer hostPort) {
    myHostPort = hostPort;
  }

  @Override
  public @Nullable String getHostIp() {
    return myHostIp;
  }

  public void setHostIp(@Nullable String hostIp) {
    myHostIp = hostIp;
  }

  @Override
  public String getProtocol() {
    return myProtocol;
  }

  public void setProtocol(String protocol) {
    myProtocol = protocol;
  }

  /**
   * Parses "[hostIp:][hostPort:]containerPort[/protocol]"; a lone port is published on the same
   * host port. Throws IllegalArgumentException on anything else.
   */
  @NotNull
  public static DockerPortBindingImpl fromString(@NotNull String text) {
    String spec = text.trim();
    DockerPortBindingImpl result = new DockerPortBindingImpl();
    // The last slash splits off the protocol: 8080/UDP gives udp and leaves 8080.
    int slash = spec.lastIndexOf('/');
    if (slash >= 0) {
      result.setProtocol(spec.substring(slash + 1).toLowerCase());
      spec = spec.substring(0, slash);
    }
    int lastColon = spec.lastIndexOf(':');
    String containerPart = lastColon < 0 ? spec : spec.substring(lastColon + 1);
    result.setContainerPort(parsePort(containerPart, text));
    // This early return happens before any IP is read, so hostIp stays null.
    if (lastColon < 0) {
      result.setHostPort(result.getContainerPort());
      return result;
    }
    String hostPart = spec.substring(0, lastColon);
    int hostColon = hostPart.lastIndexOf(':');
    String hostPort = hostColon < 0 ? hostPart : hostPart.substring(hostColon + 1);
    if (hostColon >= 0) {
      result.setHostIp(hostPart.substring(0, hostColon));
    }
    if (!hostPort.isEmpty()) {
      result.setHostPort(parsePort(hostPort, text));
    }
    return result;
  }

  /**
   * Accepts 0 through 65535. Out-of-range values and non-numbers both surface as
   * IllegalArgumentException quoting the whole text.
   */
  private static int parsePort(String port, String text) {
    try {
      int value = Integer.parseInt(port);
      if (value < 0 || value > 65535) throw new IllegalArgumentException("Invalid port in " + text);
      return value;
    }
    catch (NumberFormatException e) {
      throw new IllegalArgumentException("Invalid port in " + text, e);
    }
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DockerPortBindingImpl other && myContainerPort == other.myContainerPort &&
           Objects.equals(myHostPort, other.myHostPort) && Objects.equals(myHostIp, other.myHostIp) &&
           Objects.equals(myProtocol, other.myProtocol);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myContainerPort, myHostPort, myHostIp, myProtocol);
  }

  /**
   * The "-p" value, "[hostIp:][hostPort:]containerPort/protocol", as fromString reads it.
   */
  public @NotNull String toCommandLineString() {
    return (myHostIp == null ? "" : myHostIp + ":") + (myHostPort != null ? myHostPort + ":" : myHostIp != null ? ":" : "") + myContainerPort + "/" + myProtocol;
  }

  @Override
  public String toString() {
    // Unlike toCommandLineString, always puts a colon before the container port, e.g. :80/tcp when
    // neither host port nor IP is set.
    return (myHostIp == null ? "" : myHostIp + ":") + (myHostPort == null ? "" : myHostPort) + ":" + myContainerPort + "/" + myProtocol;
  }
}
