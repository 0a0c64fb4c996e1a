package com.intellij.docker

import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.i18n.DockerBundle
import com.intellij.icons.AllIcons

/**
 * Opens an existing Docker run configuration for editing; the edits are kept when confirmed, nothing is run.
 */
class EditExistingRunConfig(
  helper: DockerRunConfigurationCreator,
  private val wrapper: DockerRunConfig.Wrapper
) : RunConfigActionBase(helper) {

  init {
    templatePresentation.setText(DockerBundle.messagePointer("DockerRunLineMarkerProviderBase.EditExistingRunConfig.text", wrapper.runConfigName))
    templatePresentation.icon = AllIcons.Actions.Edit
  }

  override fun execute() {
    helper.editConfiguration(wrapper.settings, DockerBundle.message("DockerRunLineMarkerProviderBase.EditExistingRunConfig.dialogTitle", wrapper.runConfigName))
  }
}
