/*
 * Declares the same two reads as the path-based parser, but from a Reader, so the content does not
 * have to come from a file on disk.
 */
package com.intellij.docker.compose.configuration.beans.parse;

import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration;
import com.intellij.docker.agent.compose.beans.DockerComposeVersion;

import java.io.IOException;
import java.io.Reader;

import org.jetbrains.annotations.NotNull;

/**
 * Reads one compose document from a stream.
 */
public interface DockerComposeConfigurationStreamParser {
  @NotNull DockerComposeConfiguration parseBean(@NotNull Reader reader) throws IOException;

  /**
   * Like parseBean, this declares IOException for a failed read.
   */
  @NotNull DockerComposeVersion parseVersion(@NotNull Reader reader) throws IOException;
}
