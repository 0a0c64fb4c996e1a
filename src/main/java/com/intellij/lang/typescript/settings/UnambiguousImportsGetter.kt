/*
 * Getter for the unambiguous-imports checkbox that reads from the application settings whether
 * TypeScript adds unambiguous imports on the fly for the provider's project.
 */
package com.intellij.lang.typescript.settings

import com.intellij.lang.javascript.settings.JSApplicationSettings

internal class UnambiguousImportsGetter(
  private val settings: JSApplicationSettings,
  private val provider: JSImportOptionsProvider,
) : Function0<Boolean> {
  override fun invoke(): Boolean {
    return settings.hasTSUnambiguousImportsOnTheFly(provider.project)
  }
}
