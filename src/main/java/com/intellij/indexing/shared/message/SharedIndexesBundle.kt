/*
 * Looks up localized shared-index texts by key and fills in their parameters through a
 * DynamicBundle.
 */
package com.intellij.indexing.shared.message

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.SharedIndexesBundle"

/**
 * The texts of shared indexes (messages/SharedIndexesBundle.properties).
 */
object SharedIndexesBundle {
  private val INSTANCE = DynamicBundle(SharedIndexesBundle::class.java, BUNDLE)

  /**
   * JvmStatic lets Java callers call SharedIndexesBundle.message without going through INSTANCE.
   */
  @JvmStatic
  @Nls
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): String = INSTANCE.getMessage(key, *params)
}
