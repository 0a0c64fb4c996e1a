/*
 * Performs the second read-action step of collectDependencies. For an element that is still valid,
 * it first adds the containing method and class, then the declarations of references inside the
 * element. Both append to the list that the usage search already filled, so these entries come
 * after any usage results.
 */
package com.intellij.ml.llm.java.context

import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.openapi.project.DumbService
import com.intellij.psi.PsiElement

internal class JavaCodeDependencyCollectorCollectDependenciesClosure3(private val psiElement: PsiElement, private val collector: JavaCodeDependencyCollector, private val chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition, private val dependencyAttachments: MutableList<ChatAttachmentWithSourcePosition>) : () -> Unit  {
  override fun invoke() {
    if (!psiElement.isValid) {
      return
    }
    collector.collectContainingPsiElements(psiElement, chatAttachmentWithSourcePosition, dependencyAttachments)

    // Reference resolution needs the indexes, so it is skipped in dumb mode
    val project = psiElement.project
    if (DumbService.isDumb(project)) {
      return
    }

    collector.collectAndResolveReferences(psiElement, dependencyAttachments, chatAttachmentWithSourcePosition)
  }
}
