/*
 * Wraps a DockerAgentConfig, reading its API URL, certificates path and custom HTTP client from
 * the wrapped config on every access. It replaces the wrapped advanced-settings provider with a
 * DockerIntellijAdvancedSettingsProvider created once per wrapper.
 */
package com.intellij.docker.connection

import com.github.dockerjava.transport.DockerHttpClient
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.settings.DockerAgentAdvancedSettingsProvider
import com.intellij.docker.settings.DockerIntellijAdvancedSettingsProvider

internal class DockerIntellijAwareConnectionConfig(private val config: DockerAgentConfig) : DockerAgentConfig {
  override val apiUrl: String get() = config.apiUrl

  override val certificatesPath: String? get() = config.certificatesPath

  override val customHttpClient: () -> DockerHttpClient? get() = config.customHttpClient

  override val advancedSettingsProvider: DockerAgentAdvancedSettingsProvider = DockerIntellijAdvancedSettingsProvider()
}
