/*
 * Packages a generation request for one repository, with its progress indicator and statistics
 * activity, as a suspending callable that forwards to the summary's generateContent.
 */
package com.intellij.ml.llm.vcs.summary

import com.intellij.ml.llm.core.statistics.CompositeStatisticsIdeActivity
import com.intellij.openapi.progress.ProgressIndicator
import git4idea.repo.GitRepository

internal class GenerateContentTask(
  private val summary: GenerateCommitSummary,
  private val indicator: ProgressIndicator,
  private val activity: CompositeStatisticsIdeActivity,
  private val repository: GitRepository
) {
  suspend operator fun invoke() = summary.generateContent(indicator, activity, repository)
}
