/*
 * Returns the content component of the build-options field's editor when that editor is non-null,
 * and otherwise returns the field itself.
 */
package com.intellij.docker.deployment.ui

import com.intellij.openapi.ui.LabeledComponent
import javax.swing.JComponent

internal object DockerBuildSettingsFragmentsCreateFragmentsClosure1x5x4 : (LabeledComponent<DockerBuildOptionsField>) -> JComponent {
  override fun invoke(component: LabeledComponent<DockerBuildOptionsField>): JComponent =
    component.component.editor?.contentComponent ?: component.component
}
