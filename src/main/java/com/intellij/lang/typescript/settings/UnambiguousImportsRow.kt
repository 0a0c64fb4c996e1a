/*
 * Adds the add-unambiguous-imports-on-the-fly checkbox to a row, bound to UnambiguousImportsGetter
 * and UnambiguousImportsSetter, and follows it with a context help icon whose text comes from
 * ApplicationBundle.
 */
package com.intellij.lang.typescript.settings

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.settings.JSApplicationSettings
import com.intellij.openapi.application.ApplicationBundle
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindSelected

internal class UnambiguousImportsRow(
  private val settings: JSApplicationSettings,
  private val provider: JSImportOptionsProvider,
) : Function1<Row, Unit> {
  override fun invoke(row: Row) {
    row.checkBox(JavaScriptBundle.message("javascript.auto.import.options.add.imports.on.the.fly"))
      .bindSelected(UnambiguousImportsGetter(settings, provider), UnambiguousImportsSetter(settings, provider))
      .gap(RightGap.SMALL)
    row.contextHelp(ApplicationBundle.message("help.add.unambiguous.imports"))
  }
}
