/*
 * Gathers usages of one named element through `collector.collectUsages`. It runs inside
 * `smartReadAction`, which holds a read lock once indexes are ready. `blockingContextToIndicator`
 * lets blocking, indicator-based code run within this suspend context.
 */
package com.intellij.ml.llm.kotlin.context

import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.progress.blockingContextToIndicator
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiNamedElement
import kotlinx.coroutines.CoroutineScope

internal class KotlinCodeDependencyCollectorSearchForUsageExamplesClosure2x1(private val project: Project,
                                   private val psiElement: PsiNamedElement,
                                   private val collector: KotlinCodeDependencyCollector,
                                   private val dependencyAttachments: MutableList<ChatAttachmentWithSourcePosition>,
                                   private val chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    smartReadAction(project) {
      blockingContextToIndicator {
        // The element can be deleted while the action waits for smart mode. Validity is therefore
        // checked only after the read lock is held.
        if (psiElement.isValid) {
          collector.collectUsages(psiElement, dependencyAttachments, chatAttachmentWithSourcePosition)
        }
      }
    }
  }
}
