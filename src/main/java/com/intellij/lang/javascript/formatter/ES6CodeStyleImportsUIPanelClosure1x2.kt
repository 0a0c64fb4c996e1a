/*
 * Row callback that adds a checkbox titled with the caller-supplied text and stores it as
 * ui.myUseAbsolutePathJBCheckBox.
 */
package com.intellij.lang.javascript.formatter

import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.dsl.builder.Row

internal class ES6CodeStyleImportsUIPanelClosure1x2(
  private val ui: ES6CodeStyleImportsUI,
  private val absolutePathCheckboxTitle: @NlsContexts.Checkbox String,
) : (Row) -> Unit {
  override fun invoke(row: Row) {
    ui.myUseAbsolutePathJBCheckBox = row.checkBox(absolutePathCheckboxTitle).component
  }
}
