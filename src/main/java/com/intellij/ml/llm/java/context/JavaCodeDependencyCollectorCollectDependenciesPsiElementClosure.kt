/*
 * Resolves the attachment's element pointer inside a read action. It yields null when the pointer
 * no longer resolves or the element is not Java, and collectDependencies then returns an empty
 * list.
 */
package com.intellij.ml.llm.java.context

import com.intellij.lang.java.JavaLanguage
import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.psi.PsiElement

internal class JavaCodeDependencyCollectorCollectDependenciesPsiElementClosure(private val chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition) : () -> PsiElement?  {
  override fun invoke(): PsiElement? {
    // Only elements written in Java are handled by this collector
    val it = chatAttachmentWithSourcePosition.psiElementPointer.dereference()
    return if (it != null && it.getLanguage() is JavaLanguage) it else null
  }
}
