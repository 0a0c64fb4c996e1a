/*
 * Returns the labeled expandable text field's text as is, the same logic as
 * DockerContainerSettingsFragmentsPrepareRunCliBuilderClosure.
 */
package com.intellij.docker.deployment.ui

import com.intellij.openapi.ui.LabeledComponent
import com.intellij.ui.components.fields.ExpandableTextField

internal object DockerContainerSettingsFragmentsPrepareRunCliBuilderClosure2 : (LabeledComponent<ExpandableTextField>) -> String? {
  override fun invoke(ui: LabeledComponent<ExpandableTextField>): String? = ui.component.text
}
