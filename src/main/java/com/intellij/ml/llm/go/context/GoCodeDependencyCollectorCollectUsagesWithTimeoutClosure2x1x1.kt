/*
 * Searches for usages of the captured attachment's element and appends them to the shared
 * buildList, which is changed in place. Inside a raw progress reporter, it waits for smart mode in
 * a read action, dereferences the attachment's pointer and narrows it with singleNamedDescendant.
 * It then calls collectUsagesTo with the maxUsages cap. A stale pointer or a null named descendant
 * adds nothing.
 */
package com.intellij.ml.llm.go.context

import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.progress.blockingContextToIndicator
import com.intellij.openapi.project.Project
import com.intellij.platform.util.progress.withRawProgressReporter
import kotlinx.coroutines.CoroutineScope

internal class GoCodeDependencyCollectorCollectUsagesWithTimeoutClosure2x1x1(
  private val project: Project,
  private val fromAttachment: ChatAttachmentWithSourcePosition,
  private val buildList: MutableList<ChatAttachmentWithSourcePosition>,
  private val maxUsages: Int,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    withRawProgressReporter {

      smartReadAction(project) {
        val element = fromAttachment.psiElementPointer.dereference()
        val namedElement = element?.let { e -> e.singleNamedDescendant() }
        if (namedElement != null) {
          // blockingContextToIndicator lets the blocking collectUsagesTo call run under a progress
          // indicator tied to the surrounding coroutine context.
          blockingContextToIndicator {
            collectUsagesTo(buildList, namedElement, fromAttachment, maxUsages)
          }
        }
      }
    }
  }
}
