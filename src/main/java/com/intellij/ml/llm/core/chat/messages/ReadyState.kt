/*
 * Singleton completed state whose presentation is the fixed text Ready!.
 */
package com.intellij.ml.llm.core.chat.messages

object ReadyState : CompletedState {
  override val presentation: String
    get() = "Ready!"
}
