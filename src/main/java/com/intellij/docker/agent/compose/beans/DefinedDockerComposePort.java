package com.intellij.docker.agent.compose.beans;

import org.jetbrains.annotations.NotNull;

/**
 * A port entry made from a {@link DockerComposePort}, written in the short syntax.
 */
public class DefinedDockerComposePort extends DockerComposePortVariant {
  private final DockerComposePort myPort;

  public DefinedDockerComposePort(@NotNull DockerComposePort port) {
    super(port.toShortSyntax());
    myPort = port;
  }

  @NotNull
  public DockerComposePort getPort() {
    return myPort;
  }
}
