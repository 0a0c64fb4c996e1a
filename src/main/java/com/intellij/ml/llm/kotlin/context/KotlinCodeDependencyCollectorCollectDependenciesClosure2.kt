/*
 * Wraps one call to `collector.searchForUsageExamples` as a suspend function of a
 * `CoroutineScope`. This lets the usage search be launched as a coroutine body. The scope argument
 * itself is not used.
 */
package com.intellij.ml.llm.kotlin.context

import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import kotlinx.coroutines.CoroutineScope

internal class KotlinCodeDependencyCollectorCollectDependenciesClosure2(
  private val collector: KotlinCodeDependencyCollector,
  private val project: Project,
  private val psiElement: PsiElement,
  private val chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition,
  private val attachments: MutableList<ChatAttachmentWithSourcePosition>
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // `psiElement` must be a `PsiNamedElement`. Any other element makes this cast throw
    // `ClassCastException`.
    collector.searchForUsageExamples(project, psiElement as PsiNamedElement, chatAttachmentWithSourcePosition, attachments)
  }
}
