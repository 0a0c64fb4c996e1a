/*
 * Sets up the build-arguments fragment with a localized name. BuildArgsReset fills the field from
 * the configuration, and SetBuildArgs writes it back.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.nlsSafe
import com.intellij.execution.ui.utils.Fragment
import com.intellij.openapi.ui.LabeledComponent

internal object DockerBuildSettingsFragmentsCreateFragmentsClosure1x4 : (Fragment<DockerDeploymentConfiguration, LabeledComponent<DockerBuildArgsField>>) -> Unit {
  override fun invoke(fragment: Fragment<DockerDeploymentConfiguration, LabeledComponent<DockerBuildArgsField>>) {
    fragment.apply {
      name = DockerBundle.message("DockerBuildSettingsFragments.build.args.fragment")

      reset = BuildArgsReset
      apply = SetBuildArgs
      // HasBuildArgs is true only when the configuration already holds at least one build
      // argument, so an empty list gives false here.
      visible = HasBuildArgs

      actionDescription = nlsSafe("--build-arg")
    }
  }
}
