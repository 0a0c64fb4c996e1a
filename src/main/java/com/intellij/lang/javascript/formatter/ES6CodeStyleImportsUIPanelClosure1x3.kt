/*
 * Row callback that adds the Node-style module resolution checkbox and stores the created
 * component in ui.myUseNodeModulesResolutionImports.
 */
package com.intellij.lang.javascript.formatter

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.ui.dsl.builder.Row

internal class ES6CodeStyleImportsUIPanelClosure1x3(private val ui: ES6CodeStyleImportsUI) : (Row) -> Unit {
  override fun invoke(row: Row) {
    ui.myUseNodeModulesResolutionImports = row.checkBox(JavaScriptBundle.message("js.import.options.use.node.resolution")).component
  }
}
