/*
 * Resolves an attachment's element pointer on demand and keeps the element only if it is PHP code.
 */
package com.intellij.php.llm.context

import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.PhpLanguage

internal class PhpCodeDependencyCollectorCollectDependenciesPsiElementClosure(
  val attachment: ChatAttachmentWithSourcePosition,
) : () -> PsiElement? {
  override fun invoke(): PsiElement? {
    val psiElement = attachment.psiElementPointer.dereference()

    // A live element in another language gives null, and a null from the pointer passes through
    // unchanged.
    if (psiElement != null && psiElement.language !is PhpLanguage) {
      return null
    }

    return psiElement
  }
}
