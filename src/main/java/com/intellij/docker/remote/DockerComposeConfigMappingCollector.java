/*
 * Builds host-to-container path mappings for docker-compose services from their bind-mount
 * volumes. collect parses the given compose files, and the parsed configuration calls back one of
 * the two visit overloads for its format version. Each visit feeds every named service into
 * collectVolumes, which adds the service's mappings to myServiceMappings. That map is kept across
 * calls to collect, so each call adds to the mappings from earlier ones.
 */
package com.intellij.docker.remote;

import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration;
import com.intellij.docker.agent.compose.beans.DockerComposeServiceBase;
import com.intellij.docker.agent.compose.beans.ServiceVolume;
import com.intellij.docker.agent.compose.beans.v1.DockerComposeConfigurationV1;
import com.intellij.docker.agent.compose.beans.v1.DockerComposeServiceV1;
import com.intellij.docker.agent.compose.beans.v2.DockerComposeConfigurationV2;
import com.intellij.docker.agent.compose.beans.v2.DockerComposeServiceV2;
import com.intellij.docker.compose.configuration.beans.parse.DockerComposeFileConfigurationProvider;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.PathUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class DockerComposeConfigMappingCollector implements DockerComposeConfiguration.Visitor<Boolean> {
  private static final Logger LOG = Logger.getInstance(DockerComposeConfigMappingCollector.class);

  /**
   * Service name to the mappings collected for it; a service gets an entry only once at least one
   * mapping was added.
   */
  private final Map<String, PathMappingSettings> myServiceMappings;
  /**
   * Directory holding the base compose file, with forward slashes; relative bind sources are
   * resolved against it.
   */
  private final @NotNull String myDockerComposeBaseDirectory;

  public DockerComposeConfigMappingCollector(@NotNull String dockerComposeBaseFile) {
    myServiceMappings = new HashMap<>();
    myDockerComposeBaseDirectory = PathUtil.toSystemIndependentName(PathUtil.getParentPath(dockerComposeBaseFile));
  }

  @Override
  public Boolean visit(@NotNull DockerComposeConfigurationV1 configuration) {
    for (Map.Entry<String, DockerComposeServiceV1> entry : configuration.getServices().entrySet()) {
      String name = entry.getKey();
      DockerComposeServiceV1 descriptor = entry.getValue();

      // Entries with a null service or an empty name are skipped; both visit overloads apply the
      // same rule.
      if (descriptor != null && StringUtil.isNotEmpty(name)) {
        collectVolumes(name, descriptor);
      }
    }
    return true;
  }

  @Override
  public Boolean visit(@NotNull DockerComposeConfigurationV2 configuration) {
    for (Map.Entry<String, DockerComposeServiceV2> entry : configuration.getServices().entrySet()) {
      String name = entry.getKey();
      DockerComposeServiceV2 descriptor = entry.getValue();

      if (descriptor != null && StringUtil.isNotEmpty(name)) {
        collectVolumes(name, descriptor);
      }
    }
    return true;
  }

  private void collectVolumes(@NotNull String name, @NotNull DockerComposeServiceBase service) {
    List<ServiceVolume> volumes = service.getVolumes();
    if (volumes == null || volumes.isEmpty()) return;
    // Mappings already stored for this service are reused, so volumes from later visits are added
    // to the same settings object.
    PathMappingSettings mappings = myServiceMappings.containsKey(name) ? myServiceMappings.get(name) : new PathMappingSettings();

    for (ServiceVolume volume : volumes) {
      // Only bind volumes map a host path; all other volume kinds are ignored.
      if (volume.isBind()) {
        String local = volume.getSource();
        String remote = volume.getTarget();

        if (local == null || remote == null) continue;

        boolean isAbsolutePath = FileUtil.isAbsolutePlatformIndependent(local);
        // Only absolute sources or sources starting with "." count as host paths. Any other source
        // adds no mapping.
        if (isAbsolutePath || StringUtil.startsWith(local, ".")) {
          local = PathUtil.toSystemIndependentName(local);

          if (!isAbsolutePath) {
            // Example: base file /home/u/proj/docker-compose.yml and source ./src give
            // /home/u/proj/./src, which the canonical form below turns into /home/u/proj/src.
            local = myDockerComposeBaseDirectory + "/" + local;
          }

          mappings.addMapping(FileUtil.toCanonicalPath(local, '/'), remote);
        }
      }
    }

    // A service whose volumes produced no mapping gets no entry, so collect falls back to empty
    // settings for it.
    if (!mappings.isEmpty()) {
      myServiceMappings.put(name, mappings);
    }
  }


  public @NotNull PathMappingSettings collect(@NotNull String serviceName,
                                                                  @NotNull List<String> configurationFiles) {
    // Parsing must come first; it fills myServiceMappings through the visit callbacks.
    parse(configurationFiles);
    PathMappingSettings mappings = myServiceMappings.get(serviceName);

    // Unknown services, or a failed parse, give fresh empty settings, never null.
    return mappings != null ? mappings : new PathMappingSettings();
  }

  private void parse(@NotNull List<String> configFiles) {
    try {
      // accept sends the parsed configuration to the visit overload for its format version.
      DockerComposeFileConfigurationProvider.getInstance().getConfigFor(configFiles).accept(this);
    }
    catch (IOException e) {
      // A read failure is logged outside unit tests and not rethrown, so collect returns only what
      // was gathered before.
      if (!ApplicationManager.getApplication().isUnitTestMode()) {
        LOG.warn("Cannot read docker-compose file: " + configFiles, e);
      }
    }
  }
}
