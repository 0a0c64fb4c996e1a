/*
 * Copies the configuration's stored specification path into the labeled text field. This replaces
 * whatever the field showed, and the value is used exactly as stored, without trimming.
 */
package com.intellij.swagger.core.codegen.ui

import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.swagger.core.codegen.SwaggerCodegenRunConfiguration

internal object SwaggerCodegenFragmentSettingsEditorCreateFragmentsClosure1x1x1 :
  (SwaggerCodegenRunConfiguration, LabeledComponent<TextFieldWithBrowseButton>) -> Unit {
  override fun invoke(
    model: SwaggerCodegenRunConfiguration,
    ui: LabeledComponent<TextFieldWithBrowseButton>,
  ) {
    ui.component.text = model.specificationPath
  }
}
