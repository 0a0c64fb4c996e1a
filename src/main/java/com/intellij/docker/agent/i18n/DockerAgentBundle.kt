package com.intellij.docker.agent.i18n

import java.util.function.Supplier

import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

/**
 * An internationalization bundle providing messages for the Docker Agent Bundle.
 */
@Suppress("RedundantVisibilityModifier")
class DockerAgentBundle {

  /**
   * Both functions are static on the companion, so Java callers can use DockerAgentBundle.message
   * without going through Companion.
   */
  companion object {

    /**
     * Must be a compile-time constant because the PropertyKey annotations below refer to it, and
     * the helper loads the bundle by this name.
     */
    @NonNls
    const val BUNDLE_NAME: String = "messages.DockerAgentBundle"

    /**
     * Returns the message corresponding to the given [key] by replacing placeholders, if any, with the given [params].
     */
    @JvmStatic
    @Nls
    public fun message(@NonNls @PropertyKey(resourceBundle = BUNDLE_NAME) key: String, vararg params: Any): String =
        DockerAgentBundleHelper.getMessage(key, *params)

    /**
     * Returns a lazy message supplier corresponding to the given [key] by replacing placeholders, if any, with the given [params].
     */
    @JvmStatic
    @Nls
    public fun messagePointer(@NonNls @PropertyKey(resourceBundle = BUNDLE_NAME) key: String, vararg params: Any): Supplier<String> =
        Supplier { DockerAgentBundleHelper.getMessage(key, *params) }

  }
}
