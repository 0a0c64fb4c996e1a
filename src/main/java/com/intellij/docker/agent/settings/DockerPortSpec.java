/*
 * Parses a publish value into an optional host IP, an optional host port range, and a container
 * port range with its protocol. It then expands these into per-port entries built by
 * caller-supplied factories. fromString splits the protocol at the first slash, takes the
 * container range after the last colon, and reads the host IP and host range before it; the nested
 * container spec and PortRange do the number checks. The private constructor means every instance
 * passes the range-size check in fromString.
 */
package com.intellij.docker.agent.settings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One value of "docker run --publish": {@code [hostIp:][hostPort[-hostPortEnd]:]containerPort[-containerPortEnd][/protocol]}.
 */
public final class DockerPortSpec {
  private final @Nullable String myHostIp;
  private final @Nullable PortRange myHostPorts;
  private final @NotNull ContainerPortsSpec myContainerPorts;

  private DockerPortSpec(@Nullable String hostIp, @Nullable PortRange hostPorts, @NotNull ContainerPortsSpec containerPorts) {
    myHostIp = hostIp;
    myHostPorts = hostPorts;
    myContainerPorts = containerPorts;
  }

  /**
   * @throws IllegalArgumentException when the text is no valid publish spec
   */
  @NotNull
  public static DockerPortSpec fromString(@NotNull String text) {
    String spec = text.trim();
    // The protocol is cut at the first slash and rejoined to the container part, so
    // ContainerPortsSpec validates it: 8080:80/udp checks 80/udp.
    int slash = spec.indexOf('/');
    String protocolPart = slash >= 0 ? spec.substring(slash) : "";
    String portsPart = slash >= 0 ? spec.substring(0, slash) : spec;
    int lastColon = portsPart.lastIndexOf(':');
    // With no colon, lastColon is -1, so substring(0) takes the whole ports part as the container
    // range.
    ContainerPortsSpec containerPorts = ContainerPortsSpec.fromString(portsPart.substring(lastColon + 1) + protocolPart);
    if (lastColon < 0) {
      return new DockerPortSpec(null, null, containerPorts);
    }
    String hostPart = portsPart.substring(0, lastColon);
    int hostColon = hostPart.lastIndexOf(':');
    // Brackets around an IPv6 address are removed, so [::1]:8080:80 gives ::1. An empty IP, as in
    // :8080:80, becomes null at construction.
    String hostIp = hostColon >= 0 ? stripBrackets(hostPart.substring(0, hostColon)) : null;
    String hostPorts = hostColon >= 0 ? hostPart.substring(hostColon + 1) : hostPart;
    PortRange hostRange = hostPorts.isEmpty() ? null : PortRange.fromString(hostPorts, text);
    // The host range must hold one port or exactly as many ports as the container range.
    // 8000-8001:80-81 and 8000:80-81 pass; 8000-8002:80-81 throws.
    if (hostRange != null && hostRange.size() != 1 && hostRange.size() != containerPorts.myPorts.size()) {
      throw new IllegalArgumentException("Host and container port ranges differ in size: " + text);
    }
    return new DockerPortSpec(hostIp == null || hostIp.isEmpty() ? null : hostIp, hostRange, containerPorts);
  }

  private static String stripBrackets(String ip) {
    return ip.startsWith("[") && ip.endsWith("]") ? ip.substring(1, ip.length() - 1) : ip;
  }

  /**
   * Pairs every container port with its host binding; a host range as long as the container range
   * is matched port by port, a single host range is handed on whole (the daemon picks from it).
   */
  @NotNull
  public <PORT, BINDING> Map<PORT, BINDING> toNativeMap(@NotNull BiFunction<String, Integer, PORT> newExposedPort,
                                                       @NotNull BiFunction<String, String, BINDING> newBinding) {
    Map<PORT, BINDING> result = new LinkedHashMap<>();
    PortRange containerRange = myContainerPorts.myPorts;
    // Keys come out in ascending container port order, which the LinkedHashMap preserves.
    for (int i = 0; i < containerRange.size(); i++) {
      String hostPortSpec;
      if (myHostPorts == null) {
        hostPortSpec = null;
      }
      else if (myHostPorts.size() == containerRange.size()) {
        // Equal sizes pair by offset: in 8000-8001:80-81, port 81 gets host port 8001.
        hostPortSpec = String.valueOf(myHostPorts.myStart + i);
      }
      else {
        // Reached only when the host range holds one port, so every container port gets the same
        // host port text, e.g. 8000 for both 80 and 81.
        hostPortSpec = myHostPorts.toString();
      }
      // A missing host range passes null as the host port text; the protocol always comes from the
      // container spec.
      result.put(newExposedPort.apply(myContainerPorts.myProtocol, containerRange.myStart + i), newBinding.apply(myHostIp, hostPortSpec));
    }
    return result;
  }

  /**
   * The container side of a spec, as "docker run --expose" takes it: {@code port[-portEnd][/protocol]}.
   */
  public static final class ContainerPortsSpec {
    private final PortRange myPorts;
    private final String myProtocol;

    private ContainerPortsSpec(PortRange ports, String protocol) {
      myPorts = ports;
      myProtocol = protocol;
    }

    @NotNull
    public static ContainerPortsSpec fromString(@NotNull String text) {
      String spec = text.trim();
      int slash = spec.indexOf('/');
      // The protocol is matched case-insensitively and lowercased. No slash means tcp, and
      // anything other than tcp, udp or sctp throws.
      String protocol = slash >= 0 ? spec.substring(slash + 1).toLowerCase(Locale.ENGLISH) : "tcp";
      if (!protocol.equals("tcp") && !protocol.equals("udp") && !protocol.equals("sctp")) {
        throw new IllegalArgumentException("Invalid protocol in " + text);
      }
      // The text before the slash becomes the range; the full text is passed along only for error
      // messages.
      return new ContainerPortsSpec(PortRange.fromString(slash >= 0 ? spec.substring(0, slash) : spec, text), protocol);
    }

    /**
     * Expands the range into one exposed port per number, all with the same protocol: 80-82/udp
     * gives three entries.
     */
    @NotNull
    public <PORT> List<PORT> toNativeList(@NotNull BiFunction<String, Integer, PORT> newExposedPort) {
      List<PORT> result = new ArrayList<>();
      for (int i = 0; i < myPorts.size(); i++) {
        result.add(newExposedPort.apply(myProtocol, myPorts.myStart + i));
      }
      return result;
    }
  }

  private static final class PortRange {
    private final int myStart;
    private final int myEnd;

    private PortRange(int start, int end) {
      myStart = start;
      myEnd = end;
    }

    static PortRange fromString(String range, String text) {
      // Splits at the first dash, so 80-81 gives start 80 and end 81; a lone number is a range of
      // one port.
      int dash = range.indexOf('-');
      int start = parsePort(dash >= 0 ? range.substring(0, dash) : range, text);
      int end = dash >= 0 ? parsePort(range.substring(dash + 1), text) : start;
      // A reversed range such as 81-80 throws; equal ends are allowed.
      if (end < start) throw new IllegalArgumentException("Invalid port range in " + text);
      return new PortRange(start, end);
    }

    private static int parsePort(String port, String text) {
      try {
        // Trims each side, so 80 - 81 is accepted, and allows only 0 through 65535.
        int value = Integer.parseInt(port.trim());
        if (value < 0 || value > 65535) throw new IllegalArgumentException("Invalid port in " + text);
        return value;
      }
      catch (NumberFormatException e) {
        throw new IllegalArgumentException("Invalid port in " + text, e);
      }
    }

    /**
     * Counts inclusively: 80-82 has size 3.
     */
    int size() {
      return myEnd - myStart + 1;
    }

    @Override
    public String toString() {
      // A one-port range prints as a single number, which toNativeMap passes on as the host port
      // text.
      return myStart == myEnd ? String.valueOf(myStart) : myStart + "-" + myEnd;
    }
  }
}
