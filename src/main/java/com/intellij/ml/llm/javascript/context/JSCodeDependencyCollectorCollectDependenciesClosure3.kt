/*
 * Deferred action that adds dependency attachments for one PSI element to a shared list: its
 * containing elements, then, outside dumb mode, its resolved references.
 */
package com.intellij.ml.llm.javascript.context

import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.openapi.project.DumbService
import com.intellij.psi.PsiElement

internal class JSCodeDependencyCollectorCollectDependenciesClosure3(
  private val psiElement: PsiElement,
  private val collector: JSCodeDependencyCollector,
  private val chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition,
  private val attachments: MutableList<ChatAttachmentWithSourcePosition>
) : () -> Unit {
  override fun invoke() {
    // A deleted or invalidated element adds nothing.
    if (psiElement.isValid) {
      collector.collectContainingPsiElements(psiElement, chatAttachmentWithSourcePosition, attachments)
      // Resolving references needs the indexes, which are unavailable during dumb mode.
      if (! DumbService.isDumb(psiElement.project)) {
        collector.collectAndResolveReferences(psiElement, chatAttachmentWithSourcePosition, attachments)
      }
    }
  }
}
