/*
 * Dereferences the attachment's pointer at call time, so a stale pointer or a non-JavaScript
 * element yields null.
 */
package com.intellij.ml.llm.javascript.context

import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.psi.PsiElement

/**
 * Returns the attachment's element if it is JavaScript, unwrapping a var statement with a single declaration.
 */
internal class JSCodeDependencyCollectorCollectDependenciesPsiElementClosure(private val chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition)
  : () -> PsiElement? {
  override fun invoke(): PsiElement? {
    // isKindOf also accepts languages derived from JavaScript.
    val selectedElement = chatAttachmentWithSourcePosition.psiElementPointer.dereference()
      ?.takeIf { it.language.isKindOf(JavascriptLanguage.INSTANCE) }
    // Null passes through the let unchanged; `let a = 1, b = 2` has two declarations and stays a
    // statement.
    return selectedElement
      .let { if (it is JSVarStatement && it.declarations.size == 1) it.declarations[0] else it }
  }
}
