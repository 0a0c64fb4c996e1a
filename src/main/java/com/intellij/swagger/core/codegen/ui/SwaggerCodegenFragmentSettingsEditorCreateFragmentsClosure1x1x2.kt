/*
 * Writes the text field's content back to the configuration's specification path with surrounding
 * whitespace trimmed, so " api.yaml " is stored as "api.yaml" and a blank field becomes an empty
 * path.
 */
package com.intellij.swagger.core.codegen.ui

import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.swagger.core.codegen.SwaggerCodegenRunConfiguration

internal object SwaggerCodegenFragmentSettingsEditorCreateFragmentsClosure1x1x2 :
  (SwaggerCodegenRunConfiguration, LabeledComponent<TextFieldWithBrowseButton>) -> Unit {
  override fun invoke(
    model: SwaggerCodegenRunConfiguration,
    ui: LabeledComponent<TextFieldWithBrowseButton>,
  ) {
    model.specificationPath = ui.component.text.trim()
  }
}
