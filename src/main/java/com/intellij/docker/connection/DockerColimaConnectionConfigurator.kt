/*
 * Plugs Colima into the Docker connection settings as a configurator whose editor has no fields.
 * Applying the editor sets the configuration to ColimaCli.API_URL and clears its certificates
 * path. Before any editor is built, createEditor runs a Colima status query on the IO dispatcher
 * and awaits it, so a failed query is rethrown instead of producing an editor.
 */
package com.intellij.docker.connection

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.cli.ColimaCli
import com.intellij.docker.cli.ColimaCliExecutor
import com.intellij.docker.connection.DockerConnectionConfigurator.ContributedEditor
import com.intellij.openapi.options.SettingsEditor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.await
import kotlinx.coroutines.withContext
import javax.swing.JComponent
import javax.swing.JPanel

internal class DockerColimaConnectionConfigurator : DockerConnectionConfigurator {
  override val id: String
    get() = ID
  override val label: String
    get() = "Colima"

  override suspend fun createEditor(): ContributedEditor? {
    // Queries the Colima status off the EDT before the editor is shown
    withContext(Dispatchers.IO) {
      ColimaCliExecutor().status().await()
    }
    return MyEditor()
  }

  override fun isEditorModified(editor: SettingsEditor<DockerCloudConfiguration>, baseline: DockerCloudConfiguration): Boolean {
    val delegate = editor as? MyEditor
    // Editors of any other type count as modified. MyEditor keeps the inherited isModified, which
    // returns false.
    return delegate?.isModified(baseline) ?: true
  }

  private class MyEditor : ContributedEditor() {
    /**
     * There is nothing to load, because applyEditorTo writes fixed values whatever the
     * configuration held before.
     */
    override fun resetEditorFrom(s: DockerCloudConfiguration) {
    }

    override fun applyEditorTo(s: DockerCloudConfiguration) {
      s.apiUrl = ColimaCli.API_URL
      // Clearing this keeps a path left by another configurator out of the DockerAgentConfig.Impl
      // that the default configureConnection builds.
      s.certificatesPath = null
    }

    override fun createEditor(): JComponent {
      return JPanel()
    }
  }

  companion object {
    const val ID: String = "DockerColimaConnectionConfigurator"
  }
}
