/*
 * Row callback that adds the merge-imports checkbox to the given row and stores the created
 * component in ui.myMergeImports.
 */
package com.intellij.lang.javascript.formatter

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.ui.dsl.builder.Row

internal class ES6CodeStyleImportsUIPanelClosure1x1(private val ui: ES6CodeStyleImportsUI) : (Row) -> Unit {
  override fun invoke(row: Row) {
    ui.myMergeImports = row.checkBox(JavaScriptBundle.message("js.import.options.merge.import")).component
  }
}
