/*
 * Collects a compose file's version, services and top-level volumes, then turns them into a
 * DockerComposeConfigurationV2 bean in build. Services are held as their own builders, so callers
 * can keep configuring a service after adding it, and build calls each one's build. The volume map
 * is copied and a new service map is made, so services or volumes added after build do not reach a
 * bean already built. Both maps keep insertion order, which fixes the order of services and
 * volumes in the bean.
 */
package com.intellij.docker.agent.compose.beans.v2;

import com.intellij.docker.agent.compose.beans.DockerComposeConfigurationBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a compose file (compose specification form, without "version") service by service.
 */
public class DockerComposeConfigurationV2Builder
  implements DockerComposeConfigurationBuilder<DockerComposeConfigurationV2Builder, DockerComposeServiceV2Builder, DockerComposeConfigurationV2> {
  private String myVersion;
  private final Map<String, DockerComposeServiceV2Builder> myServices = new LinkedHashMap<>();
  private final Map<String, DockerComposeVolumeV2> myVolumes = new LinkedHashMap<>();

  public @NotNull DockerComposeConfigurationV2Builder withVersion(@Nullable String version) {
    myVersion = version;
    return this;
  }

  public @Nullable String getVersion() {
    return myVersion;
  }

  /**
   * The builder of the named service, made on first request.
   */
  @Override
  public @NotNull DockerComposeServiceV2Builder addService(@NotNull String name) {
    // Asking for the same name twice returns the same builder, so settings add up instead of
    // replacing the service.
    return myServices.computeIfAbsent(name, n -> new DockerComposeServiceV2Builder());
  }

  public @NotNull DockerComposeConfigurationV2Builder addVolume(@NotNull String name, @Nullable DockerComposeVolumeV2 volume) {
    // Adding a name again replaces its earlier volume without moving its position in the map.
    myVolumes.put(name, volume);
    return this;
  }

  /**
   * A named volume with the default driver.
   */
  public @NotNull DockerComposeConfigurationV2Builder addVolume(@NotNull String name) {
    return addVolume(name, null);
  }

  @Override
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
