/*
 * Gives this plugin localized strings from the messages.PythonUltimateLLMBundle resource bundle,
 * looked up by key with optional format parameters.
 */
package com.intellij.ml.llm.python.ultimate

import com.intellij.DynamicBundle
import java.util.function.Supplier
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.PythonUltimateLLMBundle"

internal object PythonUltimateLLMBundle : DynamicBundle(BUNDLE) {
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)

  /**
   * Returns a supplier, so the lookup runs when it is read rather than when it is created.
   */
  @Suppress("unused")
  @JvmStatic
  fun messagePointer(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): Supplier<String> = getLazyMessage(
    key, *params)
}
