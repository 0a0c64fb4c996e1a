/*
 * Resolves text from the messages.HttpClientExecutor bundle. message formats it with the
 * parameters at once, while messagePointer returns a Supplier that looks it up only when get is
 * called.
 */
package com.intellij.httpClient.execution

import com.intellij.DynamicBundle
import java.util.function.Supplier
import kotlin.jvm.JvmStatic
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.HttpClientExecutor"

internal object HttpClientExecutorBundle : DynamicBundle(BUNDLE) {
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): String = getMessage(key, *params)

  @JvmStatic
  fun messagePointer(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): Supplier<String> = getLazyMessage(key, *params)
}
