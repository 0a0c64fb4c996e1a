/*
 * A single shared completed state whose presentation is the fixed text "Cancelled".
 */
package com.intellij.ml.llm.core.chat.messages

object CancelledState : CompletedState {

  override val presentation: String
    get() = "Cancelled"

}
