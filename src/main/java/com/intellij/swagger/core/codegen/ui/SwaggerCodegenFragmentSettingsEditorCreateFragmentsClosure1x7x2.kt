/*
 * Copies the rows of the editor's generation-parameters table back into the run configuration's
 * generationParameters, the reverse of loading them.
 */
package com.intellij.swagger.core.codegen.ui

import com.intellij.openapi.ui.LabeledComponent
import com.intellij.swagger.core.codegen.SwaggerCodegenRunConfiguration
import javax.swing.JPanel

internal class SwaggerCodegenFragmentSettingsEditorCreateFragmentsClosure1x7x2(private val editor: SwaggerCodegenFragmentSettingsEditor) :
  (SwaggerCodegenRunConfiguration, LabeledComponent<JPanel>) -> Unit {
  override fun invoke(
    model: SwaggerCodegenRunConfiguration,
    component: LabeledComponent<JPanel>
  ) {
    // A null item list leaves the stored parameters as they were rather than replacing them.
    editor.myGenerationParametersTableView.items?.let {
      model.generationParameters = it
    }
  }
}
