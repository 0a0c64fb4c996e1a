/*
 * Configures the run-options fragment. Reset lets the field load itself from the configuration,
 * and apply passes the whole configuration to a helper that writes the value or clears it when the
 * field is hidden. The fragment starts shown only for non-blank CLI options, and the editor getter
 * picks the component that receives focus.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.applyValueOrClearIfHidden
import com.intellij.execution.ui.utils.Fragment
import com.intellij.openapi.ui.LabeledComponent

internal object DockerContainerSettingsFragmentsCreateFragmentsClosure1x8 : (Fragment<DockerDeploymentConfiguration, LabeledComponent<DockerRunOptionsField>>) -> Unit {

  override fun invoke(fragment: Fragment<DockerDeploymentConfiguration, LabeledComponent<DockerRunOptionsField>>) {
    fragment.name = DockerBundle.message("DockerContainerSettingsFragments.run.options.fragment")
    fragment.reset = { configuration, ui ->
      ui.component.resetEditorFrom(configuration)
    }
    // The helper receives the whole configuration, so the field itself decides which setting it
    // writes.
    fragment.apply = { configuration, ui ->
      ui.applyValueOrClearIfHidden(configuration)
    }
    // Null, empty and whitespace-only options all keep the fragment hidden; for example "  "
    // counts as blank.
    fragment.visible = { configuration -> !configuration.runCliOptions.isNullOrBlank() }
    fragment.actionHint = DockerBundle.message("DockerContainerSettingsFragments.run.options.actionHint")
    // Focus the editor's content when one exists, the field itself otherwise
    fragment.editorGetter = { ui -> ui.component.editor?.contentComponent ?: ui.component }
  }
}
