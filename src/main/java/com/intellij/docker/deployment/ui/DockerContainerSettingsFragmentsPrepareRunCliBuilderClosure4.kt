/*
 * Pulls the volume bindings list out of a labeled volume bindings field and returns it directly;
 * the return type allows null and no default list is substituted.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.openapi.ui.LabeledComponent

internal object DockerContainerSettingsFragmentsPrepareRunCliBuilderClosure4 : (LabeledComponent<DockerVolumeBindingsField>) -> List<DockerVolumeBindingImpl>? {
  override fun invoke(ui: LabeledComponent<DockerVolumeBindingsField>): List<DockerVolumeBindingImpl>? = ui.component.bindings
}
