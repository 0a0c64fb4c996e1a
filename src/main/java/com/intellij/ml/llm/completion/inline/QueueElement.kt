/*
 * Lets one queue hold either a PSI element or a PSI reference.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference

sealed interface QueueElement {
  data class PsiQueueElement(val element: PsiElement) : QueueElement
  data class RefQueueElement(val ref: PsiReference) : QueueElement
}
