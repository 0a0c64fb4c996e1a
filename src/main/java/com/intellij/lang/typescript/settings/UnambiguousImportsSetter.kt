/*
 * Setter for the unambiguous-imports checkbox that stores the chosen value in the application
 * settings for the provider's project.
 */
package com.intellij.lang.typescript.settings

import com.intellij.lang.javascript.settings.JSApplicationSettings

internal class UnambiguousImportsSetter(
  private val settings: JSApplicationSettings,
  private val provider: JSImportOptionsProvider,
) : Function1<Boolean, Unit> {
  override fun invoke(value: Boolean) {
    settings.setTSAddUnambiguousImportsOnTheFly(provider.project, value)
  }
}
