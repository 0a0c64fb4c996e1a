package com.intellij.docker.agent.compose.beans.v2;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a compose file (compose specification form, without "version") service by service.
 */
public class DockerComposeConfigurationV2Builder {
  private String myVersion;
  private final Map<String, DockerComposeServiceV2Builder> myServices = new LinkedHashMap<>();
  private final Map<String, DockerComposeVolumeV2> myVolumes = new LinkedHashMap<>();

  public @NotNull DockerComposeConfigurationV2Builder withVersion(@Nullable String version) {
    myVersion = version;
    return this;
  }

  /**
   * The builder of the named service, made on first request.
   */
  public @NotNull DockerComposeServiceV2Builder addService(@NotNull String name) {
    return myServices.computeIfAbsent(name, n -> new DockerComposeServiceV2Builder());
  }

  public @NotNull DockerComposeConfigurationV2Builder addVolume(@NotNull String name, @Nullable DockerComposeVolumeV2 volume) {
    myVolumes.put(name, volume);
    return this;
  }

  public @NotNull DockerComposeConfigurationV2 build() {
    DockerComposeConfigurationV2 result = new DockerComposeConfigurationV2();
    result.setVersion(myVersion);
    Map<String, DockerComposeServiceV2> services = new LinkedHashMap<>();
    myServices.forEach((name, builder) -> services.put(name, builder.build()));
    result.setServices(services);
    result.setVolumes(new LinkedHashMap<>(myVolumes));
    return result;
  }
}
