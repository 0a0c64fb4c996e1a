/*
 * Function object that returns the map of build-argument pairs held by the component inside a
 * labeled build-args field.
 */
package com.intellij.docker.deployment.ui

import com.intellij.openapi.ui.LabeledComponent

internal object DockerBuildSettingsFragmentsPrepareBuildCliBuilderClosure2 : (LabeledComponent<DockerBuildArgsField>) -> Map<String, String> {

  override fun invoke(labeledComponent: LabeledComponent<DockerBuildArgsField>): Map<String, String> =
    labeledComponent.component.pairs

}
