/*
 * Function object that returns the parsed options of the component inside a labeled build-options
 * field as a normalized command line, or null when the field returns null.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.agent.cli.model.NormalizedCommandLine
import com.intellij.openapi.ui.LabeledComponent

internal object DockerBuildSettingsFragmentsPrepareBuildCliBuilderUserOptionsClosure : (LabeledComponent<DockerBuildOptionsField>) -> NormalizedCommandLine? {

  override fun invoke(labeledComponent: LabeledComponent<DockerBuildOptionsField>): NormalizedCommandLine? =
    labeledComponent.component.parsedOptions

}
