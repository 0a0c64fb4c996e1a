/*
 * Reads the target's file lazily, giving null when the pointer no longer dereferences.
 */
package com.intellij.ml.llm.intentions.chat

import com.intellij.model.Pointer
import com.intellij.psi.PsiFile

internal class AbstractChatIntentionPerformChatActionFileClosure2x2x1(private val target: Pointer<out ChatIntentionTarget>) : Function0<PsiFile?> {
  override fun invoke(): PsiFile? {
    return target.dereference()?.file
  }
}
