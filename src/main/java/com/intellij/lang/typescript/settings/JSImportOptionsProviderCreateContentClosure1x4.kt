/*
 * Builds the three checkbox rows of the import options group: add on code completion, show popup,
 * and add unambiguous imports on the fly. All three row builders share the same settings and
 * provider.
 */
package com.intellij.lang.typescript.settings

import com.intellij.lang.javascript.settings.JSApplicationSettings
import com.intellij.ui.dsl.builder.Panel

internal class JSImportOptionsProviderCreateContentClosure1x4(
  private val settings: JSApplicationSettings,
  private val provider: JSImportOptionsProvider,
) : Function1<Panel, Unit> {
  override fun invoke(panel: Panel) {
    // The null label leaves each row without a caption, and the order of these calls is the order
    // on screen.
    panel.row(null, CodeCompletionOptionRow(settings, provider))
    panel.row(null, PopupOptionRow(settings, provider))
    panel.row(null, UnambiguousImportsRow(settings, provider))
  }
}
