/*
 * Setter for the show-popup checkbox that writes the chosen value into the application settings
 * for the provider's project.
 */
package com.intellij.lang.typescript.settings

import com.intellij.lang.javascript.settings.JSApplicationSettings

internal class PopupOptionSetter(
  private val settings: JSApplicationSettings,
  private val provider: JSImportOptionsProvider,
) : Function1<Boolean, Unit> {
  override fun invoke(value: Boolean) {
    settings.setShowTSImportPopup(provider.project, value)
  }
}
