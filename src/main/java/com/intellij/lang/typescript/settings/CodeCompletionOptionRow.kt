/*
 * Fills a UI DSL row with the add-on-code-completion checkbox and binds its state to the two
 * closure objects built from the same settings and provider.
 */
package com.intellij.lang.typescript.settings

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.settings.JSApplicationSettings
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindSelected

internal class CodeCompletionOptionRow(
  private val settings: JSApplicationSettings,
  private val provider: JSImportOptionsProvider,
) : Function1<Row, Unit> {
  override fun invoke(row: Row) {
    // bindSelected takes the first object as the getter and the second as the setter, so the
    // checkbox reads its value from one and writes changes through the other.
    row.checkBox(JavaScriptBundle.message("javascript.auto.import.options.add.on.code.completion"))
      .bindSelected(JSImportOptionsProviderCreateContentClosure1x4x1x1(settings, provider), JSImportOptionsProviderCreateContentClosure1x4x1x2(settings, provider))
  }
}
