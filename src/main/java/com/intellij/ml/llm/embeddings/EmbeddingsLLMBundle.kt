/*
 * Looks up localized messages for the embeddings module in the messages.EmbeddingsLLMBundle
 * bundle, filling each key's placeholders with the given params through DynamicBundle.getMessage.
 */
package com.intellij.ml.llm.embeddings

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.EmbeddingsLLMBundle"

internal object EmbeddingsLLMBundle : DynamicBundle(BUNDLE) {
  @Nls
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any) = getMessage(key, *params)
}
