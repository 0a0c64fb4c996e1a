/*
 * Splits a bind string into host path, container path and options, and builds a docker-java Bind
 * from them. The only special case is a leading drive letter, whose colon is skipped when looking
 * for the host/container separator. Unknown options, an empty host and an empty container path all
 * throw IllegalArgumentException.
 */
package com.intellij.docker.agent.fix;

import com.github.dockerjava.api.model.AccessMode;
import com.github.dockerjava.api.model.Bind;
import com.github.dockerjava.api.model.PropagationMode;
import com.github.dockerjava.api.model.SELContext;
import com.github.dockerjava.api.model.Volume;

import org.jetbrains.annotations.NotNull;

/**
 * Reads a "docker run --volume" bind {@code host:container[:options]}, where the host part may be a
 * Windows path with a drive letter ("C:\\src:/src"), which docker-java's own parser splits wrongly.
 * Options, comma-separated: ro or rw, z or Z, nocopy, and a propagation mode.
 */
public final class FixedBindParser {
  private FixedBindParser() {
  }

  @NotNull
  public static Bind parse(@NotNull String serialized) {
    String text = serialized.trim();
    // For example, in "C:\src:/src" the search starts at 2 and finds the separator at 6, giving
    // host "C:\src" and container "/src". "C:/src" alone has no later colon and fails.
    int start = text.length() > 2 && Character.isLetter(text.charAt(0)) && text.charAt(1) == ':' &&
                (text.charAt(2) == '\\' || text.charAt(2) == '/') ? 2 : 0;
    int hostEnd = text.indexOf(':', start);
    // hostEnd is -1 when no separator follows and 0 for an empty host such as ":/src"; both fail.
    if (hostEnd <= 0) {
      throw new IllegalArgumentException("Error parsing Bind '" + serialized + "'");
    }
    String hostPath = text.substring(0, hostEnd);
    String rest = text.substring(hostEnd + 1);
    int containerEnd = rest.indexOf(':');
    // Without a second colon the whole rest is the container path, and no options are read.
    String containerPath = containerEnd < 0 ? rest : rest.substring(0, containerEnd);
    if (containerPath.isEmpty()) {
      throw new IllegalArgumentException("Error parsing Bind '" + serialized + "'");
    }
    AccessMode accessMode = AccessMode.DEFAULT;
    SELContext seMode = SELContext.DEFAULT;
    Boolean noCopy = null;
    PropagationMode propagationMode = PropagationMode.DEFAULT_MODE;
    if (containerEnd >= 0) {
      // A later option overrides an earlier one of the same group, so "ro,rw" ends read-write.
      // Empty items, as in "ro,,z" or an empty option part after a trailing ':', match the "" case
      // and are skipped.
      for (String option : rest.substring(containerEnd + 1).split(",")) {
        switch (option) {
          case "ro" -> accessMode = AccessMode.ro;
          case "rw" -> accessMode = AccessMode.rw;
          case "z" -> seMode = SELContext.shared;
          case "Z" -> seMode = SELContext.single;
          case "nocopy" -> noCopy = Boolean.TRUE;
          case "shared" -> propagationMode = PropagationMode.SHARED;
          case "slave" -> propagationMode = PropagationMode.SLAVE;
          case "private" -> propagationMode = PropagationMode.PRIVATE;
          case "rshared" -> propagationMode = PropagationMode.RSHARED;
          case "rslave" -> propagationMode = PropagationMode.RSLAVE;
          case "rprivate" -> propagationMode = PropagationMode.RPRIVATE;
          case "" -> {
          }
          default -> throw new IllegalArgumentException("Error parsing Bind '" + serialized + "'");
        }
      }
    }
    return new Bind(hostPath, new Volume(containerPath), accessMode, seMode, noCopy, propagationMode);
  }
}
