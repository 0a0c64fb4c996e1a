/*
 * Lets a Docker connection run through a WSL distribution. createEditor loads the installed
 * distributions off the calling thread and hands their names to a combo-box editor. applyEditorTo
 * stores the chosen name in the configuration's contributedData under WSL_DISTRIBUTION_KEY.
 * configureConnection later reads that name back and starts docker system dial-stdio inside that
 * distribution as the agent's socket. The path mapper turns local Windows paths into Linux paths
 * for configurations owned by this configurator.
 */
package com.intellij.docker.connection

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.client.ProcessBasedDummySocket
import com.intellij.docker.agent.util.WslPath
import com.intellij.docker.agent.util.winPath2WslPath
import com.intellij.docker.connection.DockerConnectionConfigurator.ContributedEditor
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.wsl.WslDistributionManager
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.util.PathMappingSettings
import javax.swing.DefaultComboBoxModel
import javax.swing.JComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.await
import kotlinx.coroutines.withContext

class DockerWslConnectionConfigurator : DockerConnectionConfigurator {
  override val id: String = ID
  override val label: String
    get() = DockerBundle.message("DockerWslConnectionConfigurator.label")

  /**
   * Fails with IllegalStateException when given a configuration owned by another configurator;
   * each read of this getter builds a new mapping object.
   */
  override val pathMapper: (DockerCloudConfiguration, Project?) ->
  PathMappingSettings
    get() = { dockerCloudConfiguration, project ->
      check(dockerCloudConfiguration.customConfiguratorId == ID) { "Configurator ID is: ${dockerCloudConfiguration.customConfiguratorId} but should be ${ID}" }
      // Maps Windows paths to their Linux counterparts inside the WSL distribution
      object : PathMappingSettings() {
        override fun convertToRemote(localPath: String): String {
          // A path that WslPath recognises yields its Linux path directly; any other path goes
          // through winPath2WslPath.
          val wslPath = WslPath.from(localPath)
          return wslPath?.getLinuxPath() ?: winPath2WslPath(localPath)
        }
      }
    }

  override suspend fun createEditor(): ContributedEditor {
    // The lookup future is awaited on the IO dispatcher, so the caller's thread is not blocked
    // while distributions are enumerated.
    val distributions = withContext(Dispatchers.IO) {
      WslDistributionManager.getInstance().getInstalledDistributionsFuture().await()
    }
    // With an empty set the combo box would have nothing to offer, and first() in resetEditorFrom
    // would throw.
    if (distributions.isEmpty()) {
      throw RuntimeException("Can't find WSL distributions")
    }

    // Collected into a set, so distributions sharing a presentable name appear only once.
    return MyEditor(distributions.mapTo(mutableSetOf()) { it.presentableName })
  }

  override suspend fun configureConnection(config: DockerCloudConfiguration): DockerAgentConfig? {
    // With no stored distribution there is no agent config. A non-String value under the key
    // throws ClassCastException.
    val distribution = config.contributedData?.get(WSL_DISTRIBUTION_KEY) as String? ?: return null

    // The lambda defers starting the process until the socket needs it. dial-stdio relays the
    // daemon API over the process's standard streams.
    return DockerAgentConfig.WithConnectionViaSocket {
      ProcessBasedDummySocket {
        ProcessBuilder()
          .command("wsl", "-d", distribution, "docker", "system", "dial-stdio")
          .start()
      }
    }

  }

  /**
   * An editor of any other type is reported as modified.
   */
  override fun isEditorModified(editor: SettingsEditor<DockerCloudConfiguration>,
                                baseline: DockerCloudConfiguration): Boolean = (editor as? MyEditor)?.isModified(baseline) ?: true

  private class MyEditor(val distributions: Set<String>) : ContributedEditor() {
    /**
     * LazyThreadSafetyMode.NONE skips locking, so first access must come from a single thread.
     */
    private val myDistributionComboBox: ComboBox<String> by lazy(LazyThreadSafetyMode.NONE) {
      ComboBox(DefaultComboBoxModel<String>(distributions.toTypedArray()))
    }

    override fun resetEditorFrom(s: DockerCloudConfiguration) {
      // When nothing is stored, this falls back to the first listed distribution.
      myDistributionComboBox.selectedItem = (s.contributedData?.get(WSL_DISTRIBUTION_KEY) as String?) ?: distributions.first()
    }

    override fun applyEditorTo(s: DockerCloudConfiguration) {
      val item: Any? = myDistributionComboBox.selectedItem
      if (item != null) {
        val selected = item as String
        // A selection outside the loaded distributions is rejected with an error naming it.
        if (!distributions.contains(selected)) {
          throw RuntimeConfigurationError(DockerBundle.message("DockerWslConnectionConfigurator.distribution.error", selected))
        }

        // If contributedData is null, the selection is silently not stored.
        s.contributedData?.put(WSL_DISTRIBUTION_KEY, selected)
      }
    }

    /**
     * A null stored value against a non-null selection counts as modified.
     */
    override fun isModified(config: DockerCloudConfiguration): Boolean {
      val currentDistribution = config.contributedData?.get(WSL_DISTRIBUTION_KEY) as String?
      return currentDistribution != myDistributionComboBox.selectedItem
    }

    override fun createEditor(): JComponent = myDistributionComboBox
  }

  companion object {
    const val ID = "DockerWslConnectionConfigurator"

    /**
     * Evaluates to "DockerWslConnectionConfigurator.distribution". getWSLId builds the same key
     * string on its own.
     */
    const val WSL_DISTRIBUTION_KEY = "${ID}.distribution"
  }

}
