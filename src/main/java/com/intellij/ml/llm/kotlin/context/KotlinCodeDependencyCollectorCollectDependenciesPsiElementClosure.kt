/*
 * Yields the attachment's PSI element only when it is Kotlin. The result is null when the pointer
 * no longer resolves or the element is in another language.
 */
package com.intellij.ml.llm.kotlin.context

import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.idea.KotlinLanguage

internal class KotlinCodeDependencyCollectorCollectDependenciesPsiElementClosure(private val chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition) : () -> PsiElement? {
  override fun invoke(): PsiElement? {
    return chatAttachmentWithSourcePosition.psiElementPointer.dereference().takeIf { it?.language is KotlinLanguage }
  }
}
