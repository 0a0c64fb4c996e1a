/*
 * Getter for the show-popup checkbox that asks the application settings for the TypeScript import
 * popup flag of the provider's project.
 */
package com.intellij.lang.typescript.settings

import com.intellij.lang.javascript.settings.JSApplicationSettings

internal class PopupOptionGetter(
  private val settings: JSApplicationSettings,
  private val provider: JSImportOptionsProvider,
) : Function0<Boolean> {
  override fun invoke(): Boolean {
    return settings.showTSImportPopup(provider.project)
  }
}
