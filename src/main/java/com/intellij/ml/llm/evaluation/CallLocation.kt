package com.intellij.ml.llm.evaluation

/**
 * Sealed, so every implementation lives in this module and a `when` over it can be exhaustive.
 */
sealed interface CallLocation {
  val intentionCallContext: IntentionCallContext

  /**
   * Convert the call location to json string
   */
  fun toJson(): String
}
