/*
 * Sets up the generator fragment. Reset selects the combo item built from the stored generator
 * type, apply converts the selected item back, and the fragment is fixed and named.
 */
package com.intellij.swagger.core.codegen.ui

import com.intellij.execution.ui.utils.Fragment
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.codegen.SwaggerCodegenRunConfiguration
import com.intellij.swagger.core.codegen.asCBItem
import com.intellij.swagger.core.codegen.asGeneratorType
import com.intellij.swagger.core.codegen.defaultGeneratorType

/**
 * Configures the generator fragment, which is always shown; an item of no known generator applies
 * the default generator.
 */
internal object SwaggerCodegenFragmentSettingsEditorCreateFragmentsClosure1x3 :
  (Fragment<SwaggerCodegenRunConfiguration, LabeledComponent<ComboBox<SwItemModel>>>) -> Unit {
  override fun invoke(fragment: Fragment<SwaggerCodegenRunConfiguration, LabeledComponent<ComboBox<SwItemModel>>>) {
    // Reset builds the item anew with asCBItem each time rather than looking it up in the combo
    // box model.
    fragment.reset = { model, ui ->
      ui.component.selectedItem = model.generatorType.asCBItem()
    }
    fragment.apply = { model, ui ->
      model.generatorType = ui.component.selectedItem?.asGeneratorType() ?: defaultGeneratorType()
    }
    fragment.isRemovable = false
    fragment.name = SwaggerBundle.message("run.configuration.codegen.generator.type")
  }
}
