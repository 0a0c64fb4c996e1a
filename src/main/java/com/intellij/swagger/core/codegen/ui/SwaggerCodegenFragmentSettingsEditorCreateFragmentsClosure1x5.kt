/*
 * Configures the removable JRE-path fragment, which uses a combo box of SwItemModel entries. Reset
 * selects the entry that findLastSelectedJreByPath finds for the stored jdkPath, and apply writes
 * the selection back as its item string value.
 */
package com.intellij.swagger.core.codegen.ui

import com.intellij.execution.ui.utils.Fragment
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.codegen.SwaggerCodegenRunConfiguration
import com.intellij.swagger.core.codegen.asItemStringValue
import com.intellij.swagger.core.codegen.defaultJavaExecutable
import com.intellij.swagger.core.codegen.findLastSelectedJreByPath

internal object SwaggerCodegenFragmentSettingsEditorCreateFragmentsClosure1x5 :
  (Fragment<SwaggerCodegenRunConfiguration, LabeledComponent<ComboBox<SwItemModel>>>) -> Unit {
  override fun invoke(fragment: Fragment<SwaggerCodegenRunConfiguration, LabeledComponent<ComboBox<SwItemModel>>>) {
    fragment.reset = { model, ui ->
      ui.component.selectedItem = findLastSelectedJreByPath(ui.component, model.jdkPath)
    }
    fragment.apply = { model, ui ->
      val selectedItem = ui.component.selectedItem
      if (ui.isVisible && selectedItem != null) {
        model.jdkPath = selectedItem.asItemStringValue()
      }
    }
    fragment.isRemovable = true
    fragment.name = SwaggerBundle.message("run.configuration.codegen.jre.path")
    // Shown only when a non-default JRE is configured
    fragment.visible = { model ->
      model.jdkPath != defaultJavaExecutable().itemValue
    }
  }
}
