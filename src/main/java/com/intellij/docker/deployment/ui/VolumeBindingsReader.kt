/*
 * Returns the field's current binding list. VolumeBindingsApplier substitutes a new empty mutable
 * list when ifVisibleOrNull yields null, so that applier never assigns null.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.openapi.ui.LabeledComponent

/**
 * Reads "Bind Mounts" values from UI.
 */
internal object VolumeBindingsReader :
  (LabeledComponent<DockerVolumeBindingsField>) -> List<DockerVolumeBindingImpl> {
  override fun invoke(labeledComponent: LabeledComponent<DockerVolumeBindingsField>): List<DockerVolumeBindingImpl> {
    return labeledComponent.component.bindings
  }
}
