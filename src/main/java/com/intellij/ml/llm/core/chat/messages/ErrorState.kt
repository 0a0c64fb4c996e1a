/*
 * Completed state holding text, reused as its presentation, plus an optional cause.
 */
package com.intellij.ml.llm.core.chat.messages

data class ErrorState(
  val text: String,
  val error: Throwable? = null,
) : CompletedState {
  override val presentation: String
    get() = text
}
