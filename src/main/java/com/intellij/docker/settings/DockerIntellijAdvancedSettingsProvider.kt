package com.intellij.docker.settings

import com.intellij.docker.agent.settings.DockerAgentAdvancedSettingsProvider
import com.intellij.openapi.options.advanced.AdvancedSettings

/**
 * Provides access to advanced settings defined in Intellij application
 *
 * @see com.intellij.openapi.options.advanced.AdvancedSettings.getBoolean
 */
class DockerIntellijAdvancedSettingsProvider : DockerAgentAdvancedSettingsProvider {
  /**
   * Delegates straight to the application-wide advanced settings; the key must be a registered
   * advanced setting id.
   */
  override fun getBoolean(key: String): Boolean = AdvancedSettings.getBoolean(key)
}
