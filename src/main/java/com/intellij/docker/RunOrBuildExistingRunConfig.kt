/*
 * Menu action for an existing Docker run configuration that keeps its stored build-only flag. The
 * label and icon say "build" with a compile icon when the flag is set and "run" otherwise.
 * Executing selects and launches the configuration unchanged.
 */
package com.intellij.docker

import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.i18n.DockerBundle
import com.intellij.icons.AllIcons

class RunOrBuildExistingRunConfig(
  helper: DockerRunConfigurationCreator,
  private val myWrapper: DockerRunConfig.Wrapper
) : RunConfigActionBase(helper) {
  init {
    // The flag is read once at construction, so later changes to it do not update the text or
    // icon.
    if (myWrapper.fromConfig { it.isBuildOnly }) {
      templatePresentation.setText(DockerBundle.messagePointer("DockerRunConfigActions.RunOrBuildExistingConfig.text.build", myWrapper.runConfigName))
      templatePresentation.icon = AllIcons.Actions.Compile
    }
    else {
      templatePresentation.setText(DockerBundle.messagePointer("DockerRunLineMarkerProviderBase.RunExistingRunConfig.text", myWrapper.runConfigName))
      templatePresentation.icon = AllIcons.RunConfigurations.TestState.Run
    }
  }

  override fun execute() {
    helper.selectedConfiguration = myWrapper.settings
    helper.executeConfiguration(myWrapper.settings)
  }

}
