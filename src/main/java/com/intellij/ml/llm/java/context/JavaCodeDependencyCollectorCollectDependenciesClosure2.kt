/*
 * Packs the usage search into the suspending block that withTimeout runs, so collectDependencies
 * can bound searchForUsageExamples with its timeout. The scope argument is unused, and results go
 * directly into the shared list it was given.
 */
package com.intellij.ml.llm.java.context

import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import kotlinx.coroutines.CoroutineScope

internal class JavaCodeDependencyCollectorCollectDependenciesClosure2(
  private val collector: JavaCodeDependencyCollector,
  private val project: Project,
  private val psiElement: PsiElement,
  private val chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition,
  private val dependencyAttachments: MutableList<ChatAttachmentWithSourcePosition>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    collector.searchForUsageExamples(project, psiElement, chatAttachmentWithSourcePosition, dependencyAttachments)
  }
}
