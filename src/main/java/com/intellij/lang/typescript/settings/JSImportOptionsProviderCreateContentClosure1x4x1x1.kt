/*
 * Returns whether TypeScript import completion is on for the provider's project, read from the
 * shared settings.
 */
package com.intellij.lang.typescript.settings

import com.intellij.lang.javascript.settings.JSApplicationSettings

internal class JSImportOptionsProviderCreateContentClosure1x4x1x1(
  private val settings: JSApplicationSettings,
  private val provider: JSImportOptionsProvider
) : () -> Boolean {
  override fun invoke(): Boolean {
    // Reads the project through the provider each time it is called, not a copy taken at
    // construction.
    return settings.hasTSImportCompletion(provider.project)
  }
}
