/*
 * Supplies the connection option for a Docker engine reached over TCP, with an editor that holds
 * an engine URL and an optional certificates folder. The configurator decides whether a stored
 * configuration should select this option, and whether its editor differs from a baseline. The
 * inner editor loads its fields only when the configuration names this configurator's id, checks
 * the input on apply, and then writes the values back. Its fields are created in createEditor, so
 * that call must come before reset, apply or isModified uses them.
 */
package com.intellij.docker.connection

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.connection.DockerConnectionConfigurator.ContributedEditor
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.utils.safeTrim
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.ui.TextComponentAccessor
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.dsl.builder.panel

import java.io.File

import javax.swing.JComponent
import javax.swing.JTextField

class DockerTcpConnectionConfigurator : DockerConnectionConfigurator {

  companion object {
    const val ID = "DockerTcpConnectionConfigurator"
  }

  override val id: String = ID

  override val label: String = DockerBundle.message("DockerCloudConfigurable.tcp.socket.text")

  override suspend fun createEditor(): ContributedEditor {
    return MyEditor()
  }


  override fun isEditorModified(editor: SettingsEditor<DockerCloudConfiguration>, baseline: DockerCloudConfiguration): Boolean {
    // An editor of any other type counts as modified, so a mismatch is never reported as
    // unchanged.
    val contribEditor = (editor as? MyEditor) ?: return true
    return contribEditor.isModified(baseline)
  }

  override fun isShouldBeSelected(config: DockerCloudConfiguration): Boolean {
    // Besides the inherited check, this option also claims a configuration that has no custom
    // configurator id, a non-blank URL and a non-blank certificates path.
    return super.isShouldBeSelected(config) || (
      config.customConfiguratorId == null &&
      config.apiUrl.isNotBlank() &&
      !config.certificatesPath.isNullOrBlank()
      )
  }

  private inner class MyEditor : ContributedEditor() {

    /**
     * Both fields are assigned only inside the panel builder in createEditor, and reading them
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var myApiUrlTextField: JTextField
    private lateinit var myCertificatesPathTextField: TextFieldWithBrowseButton

    /**
     * The URL is compared trimmed, but the certificates path is compared raw, with a null stored
     * path treated as an empty field.
     */
    override fun isModified(config: DockerCloudConfiguration): Boolean {
      return myApiUrlTextField.text.safeTrim() != config.apiUrl.safeTrim() ||
             myCertificatesPathTextField.text != (config.certificatesPath ?: "")
    }

    override fun resetEditorFrom(s: DockerCloudConfiguration) {
      // For a configuration that belongs to another configurator, the fields are left as they
      // were.
      if (s.customConfiguratorId == id) {
        myApiUrlTextField.text = s.apiUrl
        myCertificatesPathTextField.text = s.certificatesPath ?: ""
      }
    }

    /**
     * Both checks run before any write, so a failing apply leaves s unchanged.
     */
    override fun applyEditorTo(s: DockerCloudConfiguration) {
      val apiUrl = myApiUrlTextField.text.safeTrim()
      if (StringUtil.isEmpty(apiUrl)) {
        throw RuntimeConfigurationError(DockerBundle.message("DockerCloudConfigurable.error.apiUrlRequired"))
      }

      val certificatesPath: String = myCertificatesPathTextField.text.safeTrim()
      // An empty path skips the existence check and is still stored, so the saved path becomes an
      // empty string rather than null.
      if (!StringUtil.isEmpty(certificatesPath)) {
        // Only existence is tested, so a plain file at that path also passes.
        if (!File(certificatesPath).exists()) {
          throw RuntimeConfigurationError(DockerBundle.message("DockerCloudConfigurable.error.certificatesFolder.missing", certificatesPath))
        }
      }

      s.apiUrl = apiUrl
      s.certificatesPath = certificatesPath
    }

    override fun createEditor(): JComponent {
      return panel {
        row {
          label(DockerBundle.message("DockerCloudConfigurable.engine.url.text"))
          myApiUrlTextField = textField().component
        }
        row {
          label(DockerBundle.message("DockerCloudConfigurable.certificates.folder.text"))
          textFieldWithBrowseButton().let {
            // The chooser accepts a single folder and replaces the whole field text with the
            // chosen path.
            it.component.addBrowseFolderListener(DockerBundle.message("DockerCloudConfigurable.chooser.certificates.title"), null, null,
                                                 FileChooserDescriptorFactory.createSingleFolderDescriptor(), TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT)
            myCertificatesPathTextField = it.component
          }
        }
      }
    }
  }
}
