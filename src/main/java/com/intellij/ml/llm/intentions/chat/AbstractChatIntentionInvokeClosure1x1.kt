/*
 * Resolves the stored target pointer on each call, giving null once the target cannot be restored.
 */
package com.intellij.ml.llm.intentions.chat

import com.intellij.model.Pointer

internal class AbstractChatIntentionInvokeClosure1x1(private val intentionTarget: Pointer<out ChatIntentionTarget>) : Function0<ChatIntentionTarget?> {
  override fun invoke(): ChatIntentionTarget? = intentionTarget.dereference()
}
