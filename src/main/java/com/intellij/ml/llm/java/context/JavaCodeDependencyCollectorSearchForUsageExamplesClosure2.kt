/*
 * Serves as the body of the background progress that searchForUsageExamples starts.
 * smartReadAction waits until indexes are available and then holds a read lock.
 * blockingContextToIndicator lets the checkCanceled calls in the searches see cancellation from
 * the timeout or the user. Elements invalidated in the meantime are skipped, and results go into
 * the shared list.
 */
package com.intellij.ml.llm.java.context

import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.progress.blockingContextToIndicator
import com.intellij.openapi.project.Project
import com.intellij.platform.util.progress.withRawProgressReporter
import com.intellij.psi.PsiElement
import kotlinx.coroutines.CoroutineScope

internal class JavaCodeDependencyCollectorSearchForUsageExamplesClosure2(
  private val project: Project,
  private val psiElement: PsiElement,
  private val collector: JavaCodeDependencyCollector,
  private val chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition,
  private val dependencyAttachments: MutableList<ChatAttachmentWithSourcePosition>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Usage search runs in a smart read action with an indicator bridged from the coroutine progress
    withRawProgressReporter {
      smartReadAction(project) {
        blockingContextToIndicator {
          if (psiElement.isValid) {
            collector.collectUsages(psiElement, chatAttachmentWithSourcePosition, dependencyAttachments)
          }
        }
      }
    }
  }
}
