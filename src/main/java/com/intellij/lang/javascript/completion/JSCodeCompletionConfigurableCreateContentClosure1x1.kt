/*
 * Builds one settings row: a checkbox for type-based-only completion, with an explanatory comment
 * shown beneath it.
 */
package com.intellij.lang.javascript.completion

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.settings.JSApplicationSettings
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindSelected

internal class JSCodeCompletionConfigurableCreateContentClosure1x1(private val settings: JSApplicationSettings) : (Row) -> Unit {
  override fun invoke(row: Row) {
    // bindSelected reads isOnlyTypeBasedCompletion when the panel resets and writes through the
    // setter when the user applies changes.
    row.checkBox(JavaScriptBundle.message("settings.javascript.only.type.based.completion"))
      .comment(JavaScriptBundle.message("settings.javascript.only.type.based.completion.tooltip"))
      .bindSelected(settings::isOnlyTypeBasedCompletion, settings::setOnlyTypeBasedCompletion)
  }
}
