/*
 * Returns the value that the source-path combo reports it would apply, which may be null, as a
 * reusable function object.
 */
package com.intellij.docker.deployment.ui

import com.intellij.openapi.ui.LabeledComponent

internal object DockerBuildSettingsFragmentsPrepareBuildCliBuilderClosure : (LabeledComponent<DockerDeploymentSourcePathCombo>) -> String? {
  override fun invoke(component: LabeledComponent<DockerDeploymentSourcePathCombo>): String? {
    return component.component.getValueToApply()
  }
}
