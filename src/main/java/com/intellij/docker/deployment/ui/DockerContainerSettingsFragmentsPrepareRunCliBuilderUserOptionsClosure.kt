/*
 * Takes the parsed user run options from the labeled options field's component as a normalized
 * command line, which may be null.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.agent.cli.model.NormalizedCommandLine
import com.intellij.openapi.ui.LabeledComponent

internal object DockerContainerSettingsFragmentsPrepareRunCliBuilderUserOptionsClosure : (LabeledComponent<DockerRunOptionsField>) -> NormalizedCommandLine? {
  override fun invoke(labeledComponent: LabeledComponent<DockerRunOptionsField>): NormalizedCommandLine? {
    return labeledComponent.component.parsedOptions
  }
}
