/*
 * Resolves Docker UI texts from the messages.DockerBundle resource bundle, filling the given
 * parameters into the pattern.
 */
package com.intellij.docker.i18n

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey
import java.util.function.Supplier

@NonNls
private const val BUNDLE = "messages.DockerBundle"

object DockerBundle : DynamicBundle(BUNDLE) {
  @JvmStatic
  @Nls
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): String = getMessage(key, *params)

  /**
   * Defers the lookup to the Supplier, so the text is resolved only when the Supplier is read.
   */
  @JvmStatic
  fun messagePointer(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): Supplier<@Nls String> =
    getLazyMessage(key, *params)
}
