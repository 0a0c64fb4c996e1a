/*
 * Adds the show-popup checkbox to a row and binds it to PopupOptionGetter and PopupOptionSetter,
 * so that the checkbox mirrors the per-project TypeScript import popup flag.
 */
package com.intellij.lang.typescript.settings

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.settings.JSApplicationSettings
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindSelected

internal class PopupOptionRow(
  private val settings: JSApplicationSettings,
  private val provider: JSImportOptionsProvider,
) : Function1<Row, Unit> {
  override fun invoke(row: Row) {
    // The getter and setter hold the same settings and provider, so they read and write the same
    // project's value.
    row.checkBox(JavaScriptBundle.message("javascript.auto.import.options.show.popup"))
      .bindSelected(PopupOptionGetter(settings, provider), PopupOptionSetter(settings, provider))
  }
}
