/*
 * Resolves localized UI strings by key from the messages.AquaCoreJsBundle resource bundle,
 * substituting the given parameters.
 */
package com.intellij.aqua.runners.js.core

import com.intellij.DynamicBundle
import com.intellij.ultimate.PluginVerifier
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

object AquaCoreJsBundle {
  @Nls
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String {
    return bundle.getMessage(key, *params)
  }

  private val bundle = DynamicBundle(AquaCoreJsBundle::class.java, BUNDLE)

  /**
   * Runs once, on first access to the object, so the check happens before any message is returned.
   */
  init { PluginVerifier.verifyUltimatePlugin() }
}

@NonNls
private const val BUNDLE = "messages.AquaCoreJsBundle"
