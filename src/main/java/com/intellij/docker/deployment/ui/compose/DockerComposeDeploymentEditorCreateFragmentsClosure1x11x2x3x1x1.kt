/*
 * Supplies the exit-code value by reading the editor's combo box model selection as a nullable
 * String; the component passed in goes unused.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.ui.utils.LabeledComponentWithSuffix
import com.intellij.openapi.ui.ComboBox

internal class DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x3x1x1(
  private val editor: DockerComposeDeploymentEditor,
) : (LabeledComponentWithSuffix<ComboBox<String>>) -> String? {
  override fun invoke(c: LabeledComponentWithSuffix<ComboBox<String>>): String? {
    return editor.myExitCodeComboBoxModel.selected as String?
  }
}
