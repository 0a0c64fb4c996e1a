/*
 * Menu action that runs an existing Docker run configuration held by a wrapper. Its label carries
 * the configuration name and, when one is set, the compose project name. Executing it clears the
 * build-only flag, selects the configuration in the helper and launches it.
 */
package com.intellij.docker

import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.i18n.DockerBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.util.text.nullize

class RunExistingRunConfig(
  helper: DockerRunConfigurationCreator,
  private val wrapper: DockerRunConfig.Wrapper
) : RunConfigActionBase(helper) {

  init {
    templatePresentation.setText(DockerBundle.messagePointer("DockerRunLineMarkerProviderBase.RunExistingRunConfig.text", wrapper.runConfigName))
    templatePresentation.icon = AllIcons.RunConfigurations.TestState.Run

    // nullize(true) turns a blank or whitespace-only project name into null, so the extra value
    // appears only for a real name.
    wrapper.deploymentConfiguration.composeProjectName.nullize(true)?.let { composeProject ->
      templatePresentation.putClientProperty(Presentation.PROP_VALUE, DockerBundle.message("DockerRunLineMarkerProviderBase.RunExistingRunConfig.compose.project", composeProject))
    }
  }

  override fun execute() {
    // Unlike RunOrBuildExistingRunConfig, the stored build-only flag is reset before launching.
    wrapper.applyToConfig { it.isBuildOnly = false }
    helper.selectedConfiguration = wrapper.settings
    helper.executeConfiguration(wrapper.settings)
  }

}
