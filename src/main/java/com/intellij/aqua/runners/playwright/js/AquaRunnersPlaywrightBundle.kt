/*
 * Serves localized messages from the BUNDLE resource bundle; the first access to the object runs
 * PluginVerifier.verifyUltimatePlugin in init, before any lookup.
 */
package com.intellij.aqua.runners.playwright.js

import com.intellij.DynamicBundle
import com.intellij.ultimate.PluginVerifier
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

@Suppress("UnstableApiUsage")
internal object AquaRunnersPlaywrightBundle {
  private val bundle = DynamicBundle(AquaRunnersPlaywrightBundle::class.java, BUNDLE)

  init {
    PluginVerifier.verifyUltimatePlugin()
  }

  @Nls
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any) = bundle.getMessage(key, *params)

  /**
   * Returns a supplier that resolves the text later, whereas message resolves it at once.
   */
  fun messagePointer(@PropertyKey(resourceBundle = BUNDLE) key:String, vararg params: Any) = bundle.getLazyMessage(key, *params)
}
