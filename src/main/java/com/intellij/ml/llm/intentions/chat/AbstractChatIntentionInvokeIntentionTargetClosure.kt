/*
 * Wraps a file in an InjectedCodeTarget; a null file throws at the non-null assertion.
 */
package com.intellij.ml.llm.intentions.chat

import com.intellij.psi.PsiFile

internal object AbstractChatIntentionInvokeIntentionTargetClosure : Function1<PsiFile?, InjectedCodeTarget> {
  override fun invoke(file: PsiFile?): InjectedCodeTarget {
    return InjectedCodeTarget(file!!)
  }
}
