/*
 * Suspendable callable that records a received feature budget for documentation writing, passing
 * the project and the generated suggestion text.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.ml.llm.core.statistics.fus.AIFeatureBudgetStatistics
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

internal class CommonLoggerServiceLogDocumentationGenerationFinishedClosure(private val project: Project,
                                                                            private val suggestion: String) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // WriteDocumentation picks the feature category, and the suggestion is forwarded as is.
    AIFeatureBudgetStatistics.logFeatureBudgetReceived(
      project,
      AIFeatureBudgetStatistics.WriteDocumentation,
      suggestion
    )
  }
}
