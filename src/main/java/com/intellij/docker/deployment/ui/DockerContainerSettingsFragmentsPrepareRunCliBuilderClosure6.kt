/*
 * Reads the environment variable map from the labeled field's component, so it can be passed
 * around as a function value.
 */
package com.intellij.docker.deployment.ui

import com.intellij.openapi.ui.LabeledComponent

internal object DockerContainerSettingsFragmentsPrepareRunCliBuilderClosure6 : (LabeledComponent<DockerEnvVarsField>) -> Map<String, String?> {
  override fun invoke(labeledComponent: LabeledComponent<DockerEnvVarsField>): Map<String, String?> {
    return labeledComponent.component.pairs
  }
}
