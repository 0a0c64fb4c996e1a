/*
 * Declares how one compose file is read from its path: either the whole configuration or only its
 * version.
 */
package com.intellij.docker.compose.configuration.beans.parse;

import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration;
import com.intellij.docker.agent.compose.beans.DockerComposeVersion;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Reads one compose file by its path.
 */
public interface DockerComposeConfigurationSimpleParser {
  /**
   * Both methods take a file path and declare IOException, so every caller has to handle a failed
   * read.
   */
  @NotNull DockerComposeConfiguration parseBean(@NotNull String path) throws IOException;

  @NotNull DockerComposeVersion parseVersion(@NotNull String path) throws IOException;
}
