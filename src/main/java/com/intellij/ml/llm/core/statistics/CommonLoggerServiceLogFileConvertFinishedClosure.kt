/*
 * Records, when invoked inside a coroutine, that budget data for a finished file conversion
 * arrived, handing the captured project and model response text to the feature budget statistics.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.ml.llm.core.statistics.fus.AIFeatureBudgetStatistics
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

internal class CommonLoggerServiceLogFileConvertFinishedClosure(
  private val project: Project,
  private val response: String,
) : suspend (CoroutineScope) -> Unit {
  // File conversion is reported under the paste-convert budget feature
  override suspend fun invoke(scope: CoroutineScope) {
    AIFeatureBudgetStatistics.logFeatureBudgetReceived(
      project,
      AIFeatureBudgetStatistics.PasteConvert,
      response,
    )
  }
}
