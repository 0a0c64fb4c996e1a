/*
 * Runs the usage search inside a smart read action, passing the project, element, shared result
 * reference, collector and attachment to the block that performs it.
 */
package com.intellij.ruby.llm.context

import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicReference

internal class RubyCodeDependencyCollectorCollectDependenciesClosure2x1x1(
  private val project: Project,
  private val element: PsiElement,
  private val usageAttachments: AtomicReference<List<ChatAttachmentWithSourcePosition>?>,
  private val collector: RubyCodeDependencyCollector,
  private val chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition,
) : suspend (CoroutineScope) -> Unit {
  /**
   * smartReadAction waits until indexes are ready before running the block; the coroutine scope
   * parameter is not used.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    // usages are searched in a smart read action
    smartReadAction(
      project,
      RubyCodeDependencyCollectorCollectDependenciesClosure2x1x1x1(
        element, usageAttachments, collector, project, chatAttachmentWithSourcePosition
      )
    )
  }
}
