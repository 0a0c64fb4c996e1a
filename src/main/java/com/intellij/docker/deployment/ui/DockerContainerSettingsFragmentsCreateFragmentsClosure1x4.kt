/*
 * Wires the entrypoint fragment to its text field. It sets a localized name and action hint. It
 * plugs in the reset, apply and visibility functions that move the entrypoint between the
 * configuration and the field, in the same pattern as the command fragment.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.ui.utils.Fragment
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.ui.components.fields.ExpandableTextField

/**
 * Configures the "entrypoint" fragment.
 */
internal object DockerContainerSettingsFragmentsCreateFragmentsClosure1x4
  : (Fragment<DockerDeploymentConfiguration, LabeledComponent<ExpandableTextField>>) -> Unit {
  override fun invoke(fragment: Fragment<DockerDeploymentConfiguration, LabeledComponent<ExpandableTextField>>) {
    fragment.name = DockerBundle.message("DockerContainerSettingsFragments.entrypoint.fragment")
    fragment.reset = DockerContainerSettingsFragmentsCreateFragmentsClosure1x4x1
    fragment.apply = EntrypointApplier
    // The predicate is true only when the stored entrypoint is neither null nor blank.
    fragment.visible = EntrypointVisibility
    fragment.actionHint = DockerBundle.message("DockerContainerSettingsFragments.entrypoint.actionHint")
  }
}
