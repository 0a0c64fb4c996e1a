/*
 * Pairs the optional lite and pro license ids, and EMPTY holds neither of them.
 */
package com.intellij.ml.llm.core.license

data class AILicense(
  val liteId: String?,
  val proId: String?
) {
  fun isEmpty(): Boolean {
    return liteId == null && proId == null
  }

  companion object {
    val EMPTY = AILicense(null, null)
  }
}
