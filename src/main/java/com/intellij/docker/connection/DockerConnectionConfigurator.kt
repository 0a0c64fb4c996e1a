/*
 * Defines the extension point through which each connection kind contributes a settings editor and
 * agent setup for a Docker server configuration. Implementations are registered under EP_NAME and
 * found by id, and isShouldBeSelected compares that id with the configuration's
 * customConfiguratorId. By default, configureConnection wraps the configuration's API URL and
 * certificates path in a DockerIntellijAwareConnectionConfig, while cliProcessCreator and
 * pathMapper stay null. isEditorModified receives the editor that createEditor produced, so
 * implementations can cast it back to their own type.
 */
package com.intellij.docker.connection

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.utils.ExternalToolException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.util.PathMappingSettings
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.ui.UIUtil
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

interface DockerConnectionConfigurator {
  @get:ApiStatus.OverrideOnly
  @get:ApiStatus.Internal
  val id: String

  @get:Nls
  val label: String

  @get:ApiStatus.OverrideOnly
  @get:ApiStatus.Internal
  val cliProcessCreator: ((DockerCloudConfiguration, GeneralCommandLine) -> Process)?
    get() = null

  @get:ApiStatus.OverrideOnly
  @get:ApiStatus.Internal
  val pathMapper: ((DockerCloudConfiguration, Project?) -> PathMappingSettings)?
    get() = null

  @Throws(ExternalToolException::class)
  suspend fun configureConnection(config: DockerCloudConfiguration): DockerAgentConfig? = DockerIntellijAwareConnectionConfig(
    config = DockerAgentConfig.Impl(config.apiUrl, config.certificatesPath))

  @ApiStatus.OverrideOnly
  fun isShouldBeSelected(config: DockerCloudConfiguration): Boolean = config.customConfiguratorId == this.id

  @RequiresEdt
  @ApiStatus.OverrideOnly
  @Throws(ExternalToolException::class)
  suspend fun createEditor(): ContributedEditor?

  fun isEditorModified(editor: SettingsEditor<DockerCloudConfiguration>, baseline: DockerCloudConfiguration): Boolean

  abstract class ContributedEditor : SettingsEditor<DockerCloudConfiguration>() {
    /**
     * With this default, a contributed editor never marks the settings as changed unless a
     * subclass overrides it.
     */
    open fun isModified(config: DockerCloudConfiguration): Boolean = false

    open fun setEditorIsSelected(selected: Boolean) {
      // The third argument applies the change recursively, so every child control is enabled or
      // greyed out along with the panel.
      UIUtil.setEnabled(component, selected, true)
    }
  }

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<DockerConnectionConfigurator> = ExtensionPointName("com.intellij.docker.connection.configurator")

    @JvmStatic
    fun findById(id: String?): DockerConnectionConfigurator? {
      // A null id returns null without consulting the extensions. Otherwise the first registered
      // configurator with an equal id is returned.
      return id?.let { Companion.EP_NAME.findFirstSafe { it.id == id } }
    }

    @JvmStatic
    fun isWsl(id: String?): Boolean {
      // This compares against a literal id, so it does not depend on a WSL configurator being
      // registered.
      return id == "DockerWslConnectionConfigurator"
    }
  }
}
