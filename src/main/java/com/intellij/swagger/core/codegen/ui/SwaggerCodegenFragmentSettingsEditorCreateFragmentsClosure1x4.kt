/*
 * Sets up the language fragment. Reset selects an item built from the stored language string,
 * apply stores the selected item's string value, and the fragment is fixed and named.
 */
package com.intellij.swagger.core.codegen.ui

import com.intellij.execution.ui.utils.Fragment
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.codegen.SwaggerCodegenRunConfiguration
import com.intellij.swagger.core.codegen.asCBItem
import com.intellij.swagger.core.codegen.asItemStringValue

/**
 * Configures the language fragment, which is always shown; with nothing selected the stored
 * language stays.
 */
internal object SwaggerCodegenFragmentSettingsEditorCreateFragmentsClosure1x4 :
  (Fragment<SwaggerCodegenRunConfiguration, LabeledComponent<ComboBox<SwItemModel>>>) -> Unit {
  override fun invoke(fragment: Fragment<SwaggerCodegenRunConfiguration, LabeledComponent<ComboBox<SwItemModel>>>) {
    fragment.reset = { model, ui ->
      ui.component.selectedItem = model.language.asCBItem()
    }
    fragment.apply = { model, ui ->
      ui.component.selectedItem?.let { model.language = it.asItemStringValue() }
    }
    fragment.isRemovable = false
    fragment.name = SwaggerBundle.message("run.configuration.codegen.language")
  }
}
