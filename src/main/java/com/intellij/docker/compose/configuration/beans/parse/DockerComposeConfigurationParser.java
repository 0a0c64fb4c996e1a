package com.intellij.docker.compose.configuration.beans.parse;

import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration;
import com.intellij.openapi.util.Pair;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the configuration that several compose files (and an env file) make together.
 */
public interface DockerComposeConfigurationParser {
  @NotNull DockerComposeConfiguration parseBean(@NotNull List<String> dockerComposeFilePaths) throws IOException;

  @NotNull DockerComposeConfiguration parseBean(@NotNull Pair<List<String>, @Nullable String> dockerComposeAndEnvFilePaths) throws IOException;

  /**
   * What else the result depends on besides the files; a cache drops its entries when this changes.
   */
  @NotNull Object getEssentialInfoForCaching();
}
