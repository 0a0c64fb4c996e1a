/*
 * Builds the variable-names completion checkbox row and publishes its cell through an
 * AtomicReference supplied by the caller.
 */
package com.intellij.lang.javascript.completion

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.settings.JSApplicationSettings
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindSelected
import java.util.concurrent.atomic.AtomicReference

/**
 * The nullable reference is filled only when invoke runs, so anything that reads it before the row
 * is built sees whatever the caller put there.
 */
internal class JSCodeCompletionConfigurableCreateContentClosure1x4x1(
  private val chVarNamesCompletion: AtomicReference<Cell<JBCheckBox>?>,
  private val settings: JSApplicationSettings
) : (Row) -> Unit {
  override fun invoke(row: Row) {
    // The created cell is kept so that the caller can refer to it afterwards
    chVarNamesCompletion.set(row.checkBox(JavaScriptBundle.message("settings.javascript.var.names.completion"))
      .bindSelected(settings::isUseVarNamesCompletion, settings::setUseVarNamesCompletion))
  }
}
