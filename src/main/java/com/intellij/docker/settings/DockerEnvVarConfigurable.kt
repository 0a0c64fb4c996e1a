package com.intellij.docker.settings

import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

/**
 * Edits the name and value of one container environment variable; [envVar] changes only when the edit is applied.
 */
class DockerEnvVarConfigurable(private val envVar: DockerEnvVarImpl) : Configurable {
  private val myNameField = JBTextField()
  private val myValueField = JBTextField()

  override fun getDisplayName(): String = DockerBundle.message("configurable.DockerEnvVarConfigurable.display.name")

  override fun createComponent(): JComponent {
    reset()
    return panel {
      row(DockerBundle.message("configurable.DockerEnvVarConfigurable.name.text")) {
        cell(myNameField).align(Align.FILL)
      }
      row(DockerBundle.message("configurable.DockerEnvVarConfigurable.value.text")) {
        cell(myValueField).align(Align.FILL)
      }
    }
  }

  override fun isModified(): Boolean = myNameField.text != envVar.name.orEmpty() || myValueField.text != envVar.value.orEmpty()

  override fun apply() {
    envVar.name = myNameField.text
    envVar.value = myValueField.text
  }

  override fun reset() {
    myNameField.text = envVar.name.orEmpty()
    myValueField.text = envVar.value.orEmpty()
  }

  /**
   * Shows the variable in a dialog; true when it was confirmed (and applied).
   */
  fun edit(): Boolean = ShowSettingsUtil.getInstance().editConfigurable(null, this, null)
}
