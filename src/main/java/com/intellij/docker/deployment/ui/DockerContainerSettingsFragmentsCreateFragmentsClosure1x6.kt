/*
 * Wires the bind mounts fragment to a DockerVolumeBindingsField. It sets a localized name and
 * hint, reset and apply functions that copy the binding list between the configuration and the
 * field, and a predicate that is true only for a non-empty list.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.nlsSafe
import com.intellij.execution.ui.utils.Fragment
import com.intellij.openapi.ui.LabeledComponent

/**
 * Configures the "Bind Mounts" fragment.
 */
internal object DockerContainerSettingsFragmentsCreateFragmentsClosure1x6
  : (Fragment<DockerDeploymentConfiguration, LabeledComponent<DockerVolumeBindingsField>>) -> Unit {
  override fun invoke(fragment: Fragment<DockerDeploymentConfiguration, LabeledComponent<DockerVolumeBindingsField>>) {
    fragment.name = DockerBundle.message("DockerContainerSettingsFragments.bind.mounts.fragment")
    fragment.reset = VolumeBindingsReset
    fragment.apply = VolumeBindingsApplier
    fragment.visible = VolumeBindingsVisibility
    // This is the docker run option for bind mounts, given as a literal instead of a bundle
    // message.
    fragment.actionDescription = nlsSafe("-v")
    fragment.actionHint = DockerBundle.message("DockerContainerSettingsFragments.bind.mounts.actionHint")
  }
}
