/*
 * Suspendable callable that records a received feature budget for commit summary generation, using
 * the project and the suggestion when there is one.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.ml.llm.core.statistics.fus.AIFeatureBudgetStatistics
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

internal class CommonLoggerServiceLogCommitSummaryGenerationResponseReceivedClosure(private val project: Project,
                                                                                    private val suggestion: String?) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // A null suggestion means nothing is logged and the call just returns.
    if (suggestion == null) return
    AIFeatureBudgetStatistics.logFeatureBudgetReceived(
      project,
      AIFeatureBudgetStatistics.CommitSummaryGeneration,
      suggestion
    )
  }
}
