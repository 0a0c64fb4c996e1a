/*
 * Sets up the specification path fragment of the codegen settings editor. It installs the reset
 * and apply handlers, forbids removing the fragment and gives it a localized name.
 */
package com.intellij.swagger.core.codegen.ui

import com.intellij.execution.ui.utils.Fragment
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.codegen.SwaggerCodegenRunConfiguration

/**
 * Configures the specification path fragment, which is always shown.
 */
internal object SwaggerCodegenFragmentSettingsEditorCreateFragmentsClosure1x1 :
  (Fragment<SwaggerCodegenRunConfiguration, LabeledComponent<TextFieldWithBrowseButton>>) -> Unit {
  override fun invoke(fragment: Fragment<SwaggerCodegenRunConfiguration, LabeledComponent<TextFieldWithBrowseButton>>) {
    // The reset and apply handlers are separate objects here, while the sibling fragments assign
    // inline lambdas.
    fragment.reset = SwaggerCodegenFragmentSettingsEditorCreateFragmentsClosure1x1x1
    fragment.apply = SwaggerCodegenFragmentSettingsEditorCreateFragmentsClosure1x1x2
    // With isRemovable false, the user cannot drop this fragment from the editor.
    fragment.isRemovable = false
    fragment.name = SwaggerBundle.message("run.configuration.codegen.specification.path")
  }
}
