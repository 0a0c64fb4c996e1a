/*
 * Records, when invoked inside a coroutine, that budget data for a finished paste conversion
 * arrived, passing the project and model response to the paste-convert budget feature.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.ml.llm.core.statistics.fus.AIFeatureBudgetStatistics
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

internal class CommonLoggerServiceLogPasteConvertFinishedClosure(
  private val project: Project,
  private val response: String,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    AIFeatureBudgetStatistics.logFeatureBudgetReceived(
      project,
      AIFeatureBudgetStatistics.PasteConvert,
      response,
    )
  }
}
