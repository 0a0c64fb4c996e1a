/*
 * Builds one settings row holding a checkbox for opt-chain completion, bound to the shared
 * settings object.
 */
package com.intellij.lang.javascript.completion

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.settings.JSApplicationSettings
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindSelected

internal class JSCodeCompletionConfigurableCreateContentClosure1x2(private val settings: JSApplicationSettings) : (Row) -> Unit {
  override fun invoke(row: Row) {
    // The checkbox state comes from isOptChainCompletion on reset and goes back through the setter
    // on apply.
    row.checkBox(JavaScriptBundle.message("settings.javascript.opt.chain.completion"))
      .bindSelected(settings::isOptChainCompletion, settings::setOptChainCompletion)
  }
}
