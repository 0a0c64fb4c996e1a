/*
 * Finds places in the project that reference a named PHP element and turns up to ten of them into
 * hidden-context attachments labelled as usage examples. The work runs in a smart read action,
 * which waits until indexing is done, and the blocking reference search is bridged to a progress
 * indicator.
 */
package com.intellij.php.llm.context

import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.progress.blockingContextToIndicator
import com.intellij.openapi.project.Project
import com.intellij.platform.util.progress.withRawProgressReporter
import com.intellij.psi.ElementDescriptionUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.usageView.UsageViewTypeLocation
import kotlinx.coroutines.CoroutineScope

internal class PhpCodeDependencyCollectorCollectUsagesClosure2(
  private val project: Project,
  private val element: PsiElement,
  private val collector: PhpCodeDependencyCollector,
  private val collected: Collection<ChatAttachmentWithSourcePosition>,
  private val depth: Int,
) : suspend (CoroutineScope) -> List<ChatAttachmentWithSourcePosition> {
  override suspend fun invoke(scope: CoroutineScope): List<ChatAttachmentWithSourcePosition> = withRawProgressReporter {
    smartReadAction(project) {
      // Without a name there is nothing to build the label from, so the result is an empty list.
      if (element !is PsiNamedElement) return@smartReadAction emptyList<ChatAttachmentWithSourcePosition>()
      val elementDescription = ElementDescriptionUtil.getElementDescription(element, UsageViewTypeLocation.INSTANCE)
      // For a method named save whose description is method, the label reads method save usage
      // example.
      val name = "$elementDescription ${element.name} usage example"

      val usage = blockingContextToIndicator {
        val query = ReferencesSearch.search(element, GlobalSearchScope.projectScope(project))

        // findAll gathers every reference before take(10) trims; references already in collected
        // are removed after trimming, so fewer than ten may remain.
        query.findAll().take(10)
          .map { it.element }
          .filter { !collector.containsPsiElement(collected, it) }
          .map { ChatAttachmentWithSourcePosition.createHiddenContext(name, it, depth) }
      }

      usage
    }
  }
}
