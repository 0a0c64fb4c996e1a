/*
 * Streams text chunks into a commit message editor by appending each emitted chunk to a shared
 * buffer on the EDT and replacing the editor text with the whole buffer.
 */
package com.intellij.ml.llm.vcs

import com.intellij.openapi.application.EDT
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.vcs.ui.CommitMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

internal class CommitMessageStreamCollector(
  private val scope: CoroutineScope,
  private val generatedMessage: StringBuilder,
  private val commitMessage: CommitMessage,
) : FlowCollector<String> {

  override suspend fun emit(value: String) {
    // Chunks arriving after the scope is cancelled are dropped.
    if (!scope.isActive) return
    withContext(Dispatchers.EDT) {
      // The first chunk clears the old message, provided the caller passes an empty builder.
      if (generatedMessage.isEmpty()) {
        commitMessage.text = ""
      }
      generatedMessage.append(value)
      // Each streamed update is undo-transparent, so it does not become a separate undo step.
      CommandProcessor.getInstance().runUndoTransparentAction {
        commitMessage.text = generatedMessage.toString()
      }
    }
  }
}
