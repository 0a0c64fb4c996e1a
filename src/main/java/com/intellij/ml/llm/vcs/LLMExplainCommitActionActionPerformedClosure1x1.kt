/*
 * Returns a suspend block that, inside coroutineWithBackgroundProgressToIndicator, fetches details
 * for the selected commit ids, has LLMExplainCommitAction.calculateDiff turn them into commit
 * summaries plus one diff string, and trims that diff with the tokenizer.
 */
package com.intellij.ml.llm.vcs

import com.intellij.ml.llm.coroutineWithBackgroundProgressToIndicator
import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.openapi.project.Project
import com.intellij.vcs.log.VcsLogCommitSelection
import com.intellij.vcs.log.data.AbstractDataGetter.Companion.getCommitDetails
import com.intellij.vcs.log.data.VcsLogData
import kotlinx.coroutines.CoroutineScope

// Loads the selected commits' details and builds their summaries and token-trimmed diff
internal fun LLMExplainCommitActionActionPerformedClosure1x1(
  logData: VcsLogData,
  commits: VcsLogCommitSelection,
  project: Project,
  tokenizer: Tokenizer,
): suspend CoroutineScope.() -> Pair<List<String>, String> = {
  coroutineWithBackgroundProgressToIndicator {
    val details = logData.commitDetailsGetter.getCommitDetails(commits.ids)
    val (selectedCommitSummaries, trimmedFullDiff) =
      LLMExplainCommitAction.calculateDiff(details, project)

    // Caps the diff at 8 * 1024 = 8192 as counted by the tokenizer; the summaries are returned
    // untrimmed.
    selectedCommitSummaries to tokenizer.trim(trimmedFullDiff, 8 * 1024)
  }
}
