/*
 * Serves localized strings for the Cypress runner from the bundle at PATH_TO_BUNDLE, either
 * resolved at once through message or deferred through messagePointer; first use of the object
 * runs PluginVerifier.verifyUltimatePlugin.
 */
package com.intellij.aqua.runners.cypress

import com.intellij.DynamicBundle
import com.intellij.ultimate.PluginVerifier
import java.util.function.Supplier
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

object AquaRunnersCypressBundle : DynamicBundle(PATH_TO_BUNDLE) {
  init {
    PluginVerifier.verifyUltimatePlugin()
  }

  @JvmStatic
  @Nls
  fun message(
    @PropertyKey(resourceBundle = PATH_TO_BUNDLE) key: String,
    vararg params: Any,
  ): String {
    return getMessage(key, *params)
  }

  @JvmStatic
  fun messagePointer(
    @PropertyKey(resourceBundle = PATH_TO_BUNDLE) key: String,
    vararg params: Any?,
  ): Supplier<@Nls String> {
    // The key is looked up only when the returned Supplier is invoked.
    return getLazyMessage(key, *params)
  }
}
