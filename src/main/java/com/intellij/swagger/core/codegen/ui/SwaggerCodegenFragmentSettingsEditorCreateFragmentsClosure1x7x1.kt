/*
 * Acts as the reset step for the generation-parameters fragment: it loads the run configuration's
 * generationParameters into the table view held by the given editor.
 */
package com.intellij.swagger.core.codegen.ui

import com.intellij.openapi.ui.LabeledComponent
import com.intellij.swagger.core.codegen.SwaggerCodegenRunConfiguration
import javax.swing.JPanel

internal class SwaggerCodegenFragmentSettingsEditorCreateFragmentsClosure1x7x1(private val editor: SwaggerCodegenFragmentSettingsEditor) :
  (SwaggerCodegenRunConfiguration, LabeledComponent<JPanel>) -> Unit {
  override fun invoke(
    model: SwaggerCodegenRunConfiguration,
    component: LabeledComponent<JPanel>
  ) {
    editor.myGenerationParametersTableView.setParameters(model.generationParameters)
  }
}
