/*
 * Resolves message keys from the messages.RestClientBundle properties, filling in the given
 * parameters.
 */
package com.intellij.httpClient.execution

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey
import java.util.function.Supplier

private const val BUNDLE = "messages.RestClientBundle"

/**
 * Texts of the HTTP client's UI and messages.
 */
object RestClientBundle : DynamicBundle(BUNDLE) {
  /**
   * Returns the text looked up at call time.
   */
  @JvmStatic
  @Nls
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)

  /**
   * Looks the text up only when the supplier is asked for it.
   */
  @JvmStatic
  fun messagePointer(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): Supplier<String> = getLazyMessage(key, *params)
}
