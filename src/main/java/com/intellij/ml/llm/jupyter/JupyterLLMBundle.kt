/*
 * Looks up localized messages in the messages.JupyterLLMBundle resource bundle. message formats
 * the text at once with its params, while messagePointer returns a Supplier that resolves the text
 * only when it is read.
 */
package com.intellij.ml.llm.jupyter

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey
import java.util.function.Supplier

object JupyterLLMBundle : DynamicBundle(BUNDLE) {

  @JvmStatic
  fun message(key: @PropertyKey(resourceBundle = BUNDLE) String, vararg params: Any): String =
    getMessage(key, *params)

  @JvmStatic
  fun messagePointer(key: @PropertyKey(resourceBundle = BUNDLE) String, vararg params: Any): Supplier<String> =
    getLazyMessage(key, *params)

}

@NonNls
private const val BUNDLE: String = "messages.JupyterLLMBundle"
