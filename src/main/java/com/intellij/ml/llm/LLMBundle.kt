/*
 * Serves localized strings from the messages.LLMBundle resources. message formats a key with its
 * parameters at once, while messagePointer returns a Supplier that resolves the text only when it
 * is read.
 */
package com.intellij.ml.llm

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey
import java.util.function.Supplier

@NonNls
private const val BUNDLE = "messages.LLMBundle"

object LLMBundle : DynamicBundle(BUNDLE) {
  @Nls
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?) = getMessage(key, *params)

  @JvmStatic
  fun messagePointer(
    @PropertyKey(resourceBundle = BUNDLE) key: String,
    vararg params: Any,
  ): Supplier<@Nls String> = getLazyMessage(key, *params)
}
