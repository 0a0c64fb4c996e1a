/*
 * Defines the local Node.js interpreter kinds reported as "local_*" type ids, plus a lookup that
 * tells whether a string is one of those ids.
 */
package com.intellij.javascript.nodejs.interpreter.fus

import java.util.Locale

internal enum class LocalInterpreterType {
  DOWNLOADED,
  NVM,
  VOLTA,
  ASDF,
  SYSTEM,
  OTHER;

  fun id() = "local_${name.lowercase(Locale.ENGLISH)}"

  companion object {
    fun containsId(id: String) = entries.any { it.id() == id }
  }
}
