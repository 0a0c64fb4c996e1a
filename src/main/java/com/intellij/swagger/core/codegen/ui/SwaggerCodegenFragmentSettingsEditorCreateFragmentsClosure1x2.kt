/*
 * Sets up the output folder fragment. Reset copies generateToPath into the text field, apply
 * writes the field back, and the fragment is fixed and gets a localized name.
 */
package com.intellij.swagger.core.codegen.ui

import com.intellij.execution.ui.utils.Fragment
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.codegen.SwaggerCodegenRunConfiguration

/**
 * Configures the output folder fragment, which is always shown.
 */
internal object SwaggerCodegenFragmentSettingsEditorCreateFragmentsClosure1x2 :
  (Fragment<SwaggerCodegenRunConfiguration, LabeledComponent<TextFieldWithBrowseButton>>) -> Unit {
  override fun invoke(fragment: Fragment<SwaggerCodegenRunConfiguration, LabeledComponent<TextFieldWithBrowseButton>>) {
    fragment.reset = { model, ui ->
      ui.component.text = model.generateToPath
    }
    // Surrounding whitespace is trimmed on apply, so " out/gen " is stored as "out/gen"; a blank
    // field stores the empty string.
    fragment.apply = { model, ui ->
      model.generateToPath = ui.component.text.trim()
    }
    fragment.isRemovable = false
    fragment.name = SwaggerBundle.message("run.configuration.codegen.generate.to")
  }
}
