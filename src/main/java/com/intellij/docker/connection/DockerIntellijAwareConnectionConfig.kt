package com.intellij.docker.connection

import com.github.dockerjava.transport.DockerHttpClient
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.settings.DockerAgentAdvancedSettingsProvider
import com.intellij.docker.settings.DockerIntellijAdvancedSettingsProvider

internal class DockerIntellijAwareConnectionConfig(private val config: DockerAgentConfig) : DockerAgentConfig {
  /**
   * Every call defers to the wrapped config; only the advanced settings provider is replaced.
   */
  override fun getApiUrl(): String = config.apiUrl

  override fun getCertificatesPath(): String? = config.certificatesPath

  override fun getCustomHttpClient(): () -> DockerHttpClient? = config.customHttpClient

  override fun getAdvancedSettingsProvider(): DockerAgentAdvancedSettingsProvider = advancedSettingsProvider
  /**
   * One provider is created per wrapper and handed out on every call.
   */
  private val advancedSettingsProvider: DockerAgentAdvancedSettingsProvider = DockerIntellijAdvancedSettingsProvider()
}
