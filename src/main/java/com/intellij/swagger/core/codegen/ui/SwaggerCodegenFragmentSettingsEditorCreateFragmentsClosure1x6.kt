/*
 * Configures the removable custom-templates fragment, a text field with a browse button: reset
 * copies the stored path into the field and apply copies the field back.
 */
package com.intellij.swagger.core.codegen.ui

import com.intellij.execution.ui.utils.Fragment
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.codegen.SwaggerCodegenRunConfiguration

internal object SwaggerCodegenFragmentSettingsEditorCreateFragmentsClosure1x6 :
  (Fragment<SwaggerCodegenRunConfiguration, LabeledComponent<TextFieldWithBrowseButton>>) -> Unit {
  override fun invoke(fragment: Fragment<SwaggerCodegenRunConfiguration, LabeledComponent<TextFieldWithBrowseButton>>) {
    fragment.reset = { model, ui ->
      ui.component.text = model.customTemplatesPath
    }
    fragment.apply = { model, ui ->
      model.customTemplatesPath = ui.component.text.trim()
    }
    fragment.isRemovable = true
    fragment.name = SwaggerBundle.message("run.configuration.codegen.custom.templates.path")
    fragment.visible = { model ->
      !model.customTemplatesPath.isBlank()
    }
  }
}
