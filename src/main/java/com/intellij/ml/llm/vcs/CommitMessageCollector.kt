/*
 * Streams generated commit-message chunks into the commit dialog: each chunk is appended to the
 * editor on the EDT, then to the shared builder.
 */
package com.intellij.ml.llm.vcs

import com.intellij.ml.llm.core.statistics.CompositeStatisticsIdeActivity
import com.intellij.openapi.application.EDT
import com.intellij.openapi.vcs.ui.CommitMessage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class CommitMessageCollector(
  private val scope: CoroutineScope,
  private val messageBuilder: StringBuilder,
  private val action: LLMCommitMessageAction,
  private val activity: CompositeStatisticsIdeActivity,
  private val commitMessageUi: CommitMessage
) : FlowCollector<String> {
  override suspend fun emit(value: String) {
    // Once the scope is cancelled, later chunks reach neither the editor nor the builder.
    if (!scope.isActive) return
    withContext(Dispatchers.EDT) {
      CommitMessageUpdate(action, activity, commitMessageUi, value).run()
    }
    messageBuilder.append(value)
  }
}
