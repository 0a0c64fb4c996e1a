/*
 * Keeps one service builder per name in insertion order; build turns each one into a service of a
 * new legacy configuration.
 */
package com.intellij.docker.agent.compose.beans.v1;

import com.intellij.docker.agent.compose.beans.DockerComposeConfigurationBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Builds a legacy (version 1) compose file service by service; the format has no named volumes.
 */
public class DockerComposeConfigurationV1Builder
  implements DockerComposeConfigurationBuilder<DockerComposeConfigurationV1Builder, DockerComposeServiceV1Builder, DockerComposeConfigurationV1> {
  private final Map<String, DockerComposeServiceV1Builder> myServices = new LinkedHashMap<>();

  @Override
  public @NotNull DockerComposeServiceV1Builder addService(@NotNull String name) {
    // A repeated name returns the existing builder, so later calls configure the same service
    // rather than starting a new one.
    return myServices.computeIfAbsent(name, n -> new DockerComposeServiceV1Builder());
  }

  @Override
  public @NotNull DockerComposeConfigurationV1 build() {
    DockerComposeConfigurationV1 result = new DockerComposeConfigurationV1();
    myServices.forEach((name, builder) -> result.addService(name, builder.build()));
    return result;
  }
}
