/*
 * Pulls the port bindings list out of a labeled port bindings field and returns it directly; the
 * return type allows null and no default list is substituted.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.openapi.ui.LabeledComponent

internal object DockerContainerSettingsFragmentsPrepareRunCliBuilderClosure3 : (LabeledComponent<DockerPortBindingsField>) -> List<DockerPortBindingImpl>? {
  override fun invoke(ui: LabeledComponent<DockerPortBindingsField>): List<DockerPortBindingImpl>? = ui.component.bindings
}
