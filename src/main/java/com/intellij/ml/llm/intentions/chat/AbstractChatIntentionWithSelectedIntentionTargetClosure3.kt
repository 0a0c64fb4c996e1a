/*
 * Forwards each chosen target pointer unchanged to the wrapped suspend callback and adds no
 * behaviour of its own.
 */
package com.intellij.ml.llm.intentions.chat

import com.intellij.model.Pointer

internal class AbstractChatIntentionWithSelectedIntentionTargetClosure3(
  private val onTargetChosen: suspend (Pointer<out ChatIntentionTarget>) -> Unit,
) : suspend (Pointer<out ChatIntentionTarget>) -> Unit {
  override suspend fun invoke(target: Pointer<out ChatIntentionTarget>) {
    onTargetChosen(target)
  }
}
