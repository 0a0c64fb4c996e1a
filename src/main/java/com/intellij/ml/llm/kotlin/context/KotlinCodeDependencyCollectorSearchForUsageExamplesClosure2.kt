/*
 * Implements a suspend function type over a coroutine scope, so an instance can be passed wherever
 * such a block is expected. Invoking it hands the captured project, element, collector, attachment
 * list and source attachment to a second closure object, which runs inside
 * withRawProgressReporter.
 */
package com.intellij.ml.llm.kotlin.context

import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.openapi.project.Project
import com.intellij.platform.util.progress.withRawProgressReporter
import com.intellij.psi.PsiNamedElement
import kotlinx.coroutines.CoroutineScope

// Runs the usage example search under a raw progress reporter.
internal class KotlinCodeDependencyCollectorSearchForUsageExamplesClosure2(
  private val project: Project,
  private val psiElement: PsiNamedElement,
  private val collector: KotlinCodeDependencyCollector,
  private val dependencyAttachments: MutableList<ChatAttachmentWithSourcePosition>,
  private val chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition,
) : suspend (CoroutineScope) -> Unit {
  /**
   * The scope argument is not used, and every input comes from the constructor fields captured
   * when the closure was created.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    // dependencyAttachments is passed on as the same list object, so anything the inner block adds
    // is visible to whoever holds this list.
    withRawProgressReporter(
      KotlinCodeDependencyCollectorSearchForUsageExamplesClosure2x1(
        project, psiElement, collector, dependencyAttachments, chatAttachmentWithSourcePosition
      )
    )
  }
}
