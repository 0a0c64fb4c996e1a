/*
 * Fills a Kotlin UI DSL panel with the JavaScript code completion settings. Three plain rows come
 * first. A titled button group follows for variable name completion. Its last checkbox is bound to
 * the settings through a getter object and a setter object. That checkbox is enabled only while
 * the checkbox cell kept in the shared reference is selected.
 */
package com.intellij.lang.javascript.completion

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.settings.JSApplicationSettings
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.selected
import java.util.concurrent.atomic.AtomicReference

/**
 * Implementing Function1<Panel, Unit> lets an instance stand in for a Panel lambda, and each row
 * init receives the same settings object.
 */
internal class JSCodeCompletionConfigurableCreateContentClosure(private val settings: JSApplicationSettings) : Function1<Panel, Unit> {
  override fun invoke(thisGroup: Panel) {
    thisGroup.run {

      row(init = JSCodeCompletionConfigurableCreateContentClosure1x1(settings))
      row(init = JSCodeCompletionConfigurableCreateContentClosure1x2(settings))
      row(init = JSCodeCompletionConfigurableCreateContentClosure1x3(settings))
      buttonsGroup(JavaScriptBundle.message("settings.javascript.var.names.completion.desc"), false) {
        // Shared with the first row, which holds the variable names completion checkbox
        val chVarNamesCompletion = AtomicReference<Cell<JBCheckBox>?>()

        // Must come before the row below, whose enabledIf reads the reference during building.
        row(init = JSCodeCompletionConfigurableCreateContentClosure1x4x1(chVarNamesCompletion, settings))
        row(init = JSCodeCompletionConfigurableCreateContentClosure1x4x2(settings))
        row {
          // If the reference is still null here, an UninitializedPropertyAccessException is thrown
          // instead of binding enablement.
          checkBox(JavaScriptBundle.message("settings.javascript.var.names.completion.types")).bindSelected(
            JSCodeCompletionConfigurableCreateContentClosure1x4x3x1(settings),
            JSCodeCompletionConfigurableCreateContentClosure1x4x3x2(settings)
          ).enabledIf(
            (chVarNamesCompletion.get()
             ?: throw UninitializedPropertyAccessException("lateinit property chVarNamesCompletion has not been initialized")).selected
          )
        }
      }
    }
  }
}
