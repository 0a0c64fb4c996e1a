/*
 * Sealed sub-type of GrazieAuthResult for outcomes that carry a token, so callers can read the
 * token from any of them.
 */
package com.intellij.ml.llm.core.grazieAPI

sealed interface GrazieAuthToken : GrazieAuthResult {
  val token: String
}
