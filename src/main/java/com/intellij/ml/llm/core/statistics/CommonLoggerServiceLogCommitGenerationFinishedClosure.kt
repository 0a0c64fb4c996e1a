/*
 * Suspendable callable that records a received feature budget for commit generation, tagged with
 * the project and the generated suggestion text.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.ml.llm.core.statistics.fus.AIFeatureBudgetStatistics
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

internal class CommonLoggerServiceLogCommitGenerationFinishedClosure(private val project: Project,
                                                                     private val suggestion: String) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // CommitGeneration selects the feature category, and the suggestion is passed through
    // unchanged.
    AIFeatureBudgetStatistics.logFeatureBudgetReceived(
      project,
      AIFeatureBudgetStatistics.CommitGeneration,
      suggestion
    )
  }
}
