/*
 * Loads the debugger's localized messages from the messages.JSDebuggerBundle resource bundle;
 * message looks up a key and fills in its parameters.
 */
package com.intellij.javascript.debugger

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.JSDebuggerBundle"

object JSDebuggerBundle : DynamicBundle(BUNDLE) {
  @JvmStatic
  @Nls
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): String = getMessage(key, *params)
}
