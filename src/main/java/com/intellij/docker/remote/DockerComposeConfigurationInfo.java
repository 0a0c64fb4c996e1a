/*
 * Holds the resolved list of compose files and the set of service names they define, both kept
 * read-only. The static factory turns the caller's paths into files and parses them as one
 * configuration. It then collects the service names from either compose format version through an
 * anonymous visitor. Parse errors are rethrown with the quoted file paths added to the message.
 */
package com.intellij.docker.remote;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration;
import com.intellij.docker.agent.compose.beans.v1.DockerComposeConfigurationV1;
import com.intellij.docker.agent.compose.beans.v2.DockerComposeConfigurationV2;
import com.intellij.docker.agent.util.DockerComposeUtilsKt;
import com.intellij.docker.compose.configuration.beans.parse.DockerComposeFileConfigurationProvider;
import com.intellij.util.containers.ContainerUtil;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DockerComposeConfigurationInfo {

  private final @NotNull List<Path> myConfigurationFiles;
  private final @NotNull Set<String> myServices;

  public DockerComposeConfigurationInfo(@NotNull List<Path> files, @NotNull Set<String> services) {
    // Copies are stored, so later changes to the caller's list or set do not show here.
    myConfigurationFiles = List.copyOf(files);
    // The LinkedHashSet keeps the services in the order given.
    myServices = Collections.unmodifiableSet(new LinkedHashSet<>(services));
  }

  public @NotNull List<Path> getConfigurationFiles() {
    return myConfigurationFiles;
  }

  public @NotNull Set<String> getServices() {
    return myServices;
  }

  public static @NotNull DockerComposeConfigurationInfo getDockerComposeConfigurationInfo(@NotNull List<String> paths,
                                                                                         @Nullable DockerCloudConfiguration cloudConfig)
    throws IOException {

    // With no paths, no parsing happens and an empty info is returned.
    if (paths.isEmpty()) {
      return new DockerComposeConfigurationInfo(Collections.emptyList(), Collections.emptySet());
    }
    List<Path> files;
    // One path is expanded by findDockerComposeConfigurationFiles. paths is then replaced by the
    // strings of those files, so the parser reads the same list that is stored.
    if (paths.size() == 1) {
      files = DockerComposeUtilsKt.findDockerComposeConfigurationFiles(paths.get(0));
      paths = ContainerUtil.map(files, Path::toString);
    }
    else {
      // Several paths are used as given, each turned into a Path.
      files = ContainerUtil.map(paths, Paths::get);
    }

    final Set<String> services;
    try {
      DockerComposeFileConfigurationProvider provider = DockerComposeFileConfigurationProvider.getInstance();
      DockerComposeConfiguration config = provider.getConfigFor(paths, cloudConfig);
      // The service key set is copied into a LinkedHashSet, keeping the parsed order and detaching
      // it from the configuration.
      services = new LinkedHashSet<>(config.accept(new DockerComposeConfiguration.Visitor<Set<String>>() {
        @Override
        public Set<String> visit(@NotNull DockerComposeConfigurationV1 configuration) {
          return configuration.getServices().keySet();
        }

        @Override
        public Set<String> visit(@NotNull DockerComposeConfigurationV2 configuration) {
          return configuration.getServices().keySet();
        }
      }));
    }
    catch (IOException e) {
      // Example: paths a.yml and b.yml give the message: Error while parsing "a.yml", "b.yml":
      // followed by the cause's message; the cause is kept.
      throw new IOException(String.format("Error while parsing %s: %s",
                                          paths.stream().map(x -> "\"" + x + "\"").collect(Collectors.joining(", ")),
                                          e.getMessage()),
                            e);
    }

    return new DockerComposeConfigurationInfo(files, services);
  }
}
