/*
 * Configures the environment-variables fragment of the container settings. Loading is delegated to
 * a separate closure object, apply copies the visible field's variables into the configuration,
 * and the fragment starts shown only when the configuration already holds variables.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.ifVisibleOrNull
import com.intellij.docker.ui.utils.nlsSafe
import com.intellij.execution.ui.utils.Fragment
import com.intellij.openapi.ui.LabeledComponent

internal object DockerContainerSettingsFragmentsCreateFragmentsClosure1x7 : (Fragment<DockerDeploymentConfiguration, LabeledComponent<DockerEnvVarsField>>) -> Unit {

  override fun invoke(fragment: Fragment<DockerDeploymentConfiguration, LabeledComponent<DockerEnvVarsField>>) {
    fragment.name = DockerBundle.message("DockerContainerSettingsFragments.environment.variables.fragment")
    // Reset is handled by DockerContainerSettingsFragmentsCreateFragmentsClosure1x7x1, so loading
    // from the configuration is not defined here.
    fragment.reset = DockerContainerSettingsFragmentsCreateFragmentsClosure1x7x1
    fragment.apply = { configuration, ui ->
      // A hidden field stores an empty list
      configuration.envVars = ui.ifVisibleOrNull { component.envVars } ?: mutableListOf()
    }
    // A configuration with at least one variable opens with the field shown; an empty list, which
    // apply stores when the field is hidden, keeps it hidden.
    fragment.visible = { configuration -> configuration.envVars.isNotEmpty() }
    // Shown as the option text; it mirrors the docker run flag for environment variables.
    fragment.actionDescription = nlsSafe("-e")
    fragment.actionHint = DockerBundle.message("DockerContainerSettingsFragments.environment.variables.actionHint")
  }
}
