/*
 * Stores the TypeScript import completion flag for the provider's project into the shared
 * settings.
 */
package com.intellij.lang.typescript.settings

import com.intellij.lang.javascript.settings.JSApplicationSettings

internal class JSImportOptionsProviderCreateContentClosure1x4x1x2(
  private val settings: JSApplicationSettings,
  private val provider: JSImportOptionsProvider
) : (Boolean) -> Unit {
  override fun invoke(value: Boolean) {
    // The value passed in is written as given, for the provider's project only.
    settings.setTSImportCompletion(provider.project, value)
  }
}
