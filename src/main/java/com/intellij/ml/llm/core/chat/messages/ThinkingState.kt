/*
 * Singleton state that is not a CompletedState, with fixed presentation Thinking....
 */
package com.intellij.ml.llm.core.chat.messages

object ThinkingState : MessageState {
  override val presentation: String
    get() = "Thinking..."
}
