/*
 * Applies one streamed chunk: disposes the action's processing indicator, marks the activity as
 * shown and appends the chunk to the commit editor.
 */
package com.intellij.ml.llm.vcs

import com.intellij.ml.llm.core.statistics.CompositeStatisticsIdeActivity
import com.intellij.openapi.vcs.ui.CommitMessage

internal class CommitMessageUpdate(
  private val action: LLMCommitMessageAction,
  private val activity: CompositeStatisticsIdeActivity,
  private val commitMessageUi: CommitMessage,
  private val text: String
) {
  fun run() {
    action.processingPresentation?.onDispose()
    // Cleared so that later chunks find null and skip the disposal.
    action.processingPresentation = null

    activity.shown()
    val editorField = commitMessageUi.editorField
    editorField.text = editorField.text + text
  }
}
