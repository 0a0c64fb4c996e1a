/*
 * Sets up the fragment for the service named by upExitCodeFromService: apply copies the combo
 * choice into the configuration, reset selects the stored name, the fragment shows only when a
 * name is stored, and validation rejects detach mode or an unknown service.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.LabeledComponentWithSuffix
import com.intellij.docker.ui.utils.ifVisibleOrNull
import com.intellij.execution.ui.utils.Fragment
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo

internal class DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x3(private val editor: DockerComposeDeploymentEditor) : (Fragment<DockerDeploymentConfiguration, LabeledComponentWithSuffix<ComboBox<String>>>) -> Unit {
  override fun invoke(fragment: Fragment<DockerDeploymentConfiguration, LabeledComponentWithSuffix<ComboBox<String>>>) {
    fragment.name = DockerBundle.message("DockerComposeDeploymentEditor.up.exit.code.from.name")
    // A null result stores an empty string, so the property never ends up null here.
    fragment.apply = { s, c ->
      s.upExitCodeFromService = c.ifVisibleOrNull(DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x3x1x1(editor)) ?: ""
    }
    // Reset ignores its component argument and sets the selection through the editor's shared
    // exit-code model.
    fragment.reset = { s, _ ->
      editor.myExitCodeComboBoxModel.selectedItem = s.upExitCodeFromService
    }
    fragment.editorGetter = { it.component }
    // A blank name such as " " keeps the fragment hidden.
    fragment.visible = { !it.upExitCodeFromService.isBlank() }
    fragment.actionHint = DockerBundle.message("DockerComposeDeploymentEditor.up.exit.code.from.actionHint")
    fragment.actionDescription = DockerBundle.message("DockerComposeDeploymentEditor.up.exit.code.from.desc")
    // Visible plus detach takes priority and skips the service check, even when the helper returns
    // null; otherwise a name like "web" that is absent from last services {"db"} gives an error,
    // and a null service set counts as empty.
    fragment.validation = { s, c ->
      if (c.component.isVisible && s.isUpDetach) {
        val aName = DockerBundle.message("DockerComposeDeploymentEditor.up.exit.code.from")
        val bNames = listOf(DockerBundle.message("DockerComposeDeploymentEditor.up.detach.desc"))
        editor.incompatibleElementsErrorFor(aName, bNames)?.forComponent(c.component)
      }
      else if (s.upExitCodeFromService.isNotBlank() && editor.myLastServices.orEmpty().contains(s.upExitCodeFromService).not()) {
        ValidationInfo(DockerBundle.message("DockerComposeServiceScaleDialog.service.does.not.exist.error", s.upExitCodeFromService)).forComponent(c.component)
      }
      else {
        null
      }
    }
  }
}
