package com.intellij.docker.agent.settings;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the host's advanced settings (boolean flags by id) without the agent depending on the host.
 */
@FunctionalInterface
public interface DockerAgentAdvancedSettingsProvider {
  boolean getBoolean(@NotNull String key);
}
