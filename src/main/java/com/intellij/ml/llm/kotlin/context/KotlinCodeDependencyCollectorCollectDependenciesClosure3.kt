/*
 * Collects the dependencies of one PSI element into `attachments`, and does nothing once the
 * element is no longer valid. External PSI elements are always collected first. Reference
 * resolution follows only when the project is out of dumb mode.
 */
package com.intellij.ml.llm.kotlin.context

import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

internal class KotlinCodeDependencyCollectorCollectDependenciesClosure3(private val psiElement: PsiElement,
                               private val collector: KotlinCodeDependencyCollector,
                               private val chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition,
                               private val attachments: MutableList<ChatAttachmentWithSourcePosition>,
                               private val project: Project) : () -> Unit {
  override fun invoke() {
    // The element may have been invalidated between capture and this call. Returning early avoids
    // touching stale PSI.
    if (!psiElement.isValid) {
      return
    }
    collector.collectExternalPsiElements(psiElement, chatAttachmentWithSourcePosition, attachments)
    // Resolving references needs indexes, which are unavailable in dumb mode, so this step is
    // skipped while indexing runs.
    if (!DumbService.isDumb(project)) {
      collector.collectAndResolveReferences(psiElement, attachments, chatAttachmentWithSourcePosition)
    }
  }
}
