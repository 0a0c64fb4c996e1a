package com.intellij.ml.llm.core.grazieAPI

import java.util.prefs.Preferences

/**
 * Machine-wide settings an administrator sets for the assistant under [name], read from the
 * system preferences of the operating system (the registry on Windows).
 */
class OsRegistryConfig private constructor(private val name: String) {
  /**
   * The value of [key] as a boolean, or null when it is absent, unreadable or neither true nor false.
   */
  fun isTrue(key: String): Boolean? {
    val value = runCatching { Preferences.systemRoot().node(name).get(key, null) }.getOrNull() ?: return null
    return value.trim().lowercase().toBooleanStrictOrNull()
  }

  companion object {
    fun getInstance(name: String): OsRegistryConfig = OsRegistryConfig(name)
  }
}
