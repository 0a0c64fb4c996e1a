/*
 * Reacts to each newly selected prompt by cancelling the job that watched the previous one and,
 * for a non-null prompt, starting one parent job with four child collectors. The content,
 * showInPopup and waitForInput collectors set session.isModified on each later change, while name
 * changes are handed to GeneratedNameCollector.
 */
package com.intellij.ml.llm.core.chat.promptLibrary.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

// Cancels the watchers of the previously selected prompt and marks the session modified on edits of the new one.
internal class AIAssistantPromptLibrarySettingsPageSessionClosure1x1(
  private val lastUpdateJob: AtomicReference<Job?>,
  private val scope: CoroutineScope,
  private val session: AIAssistantPromptLibrarySettingsPageSession,
) :
  FlowCollector<AIAssistantPrompt?> {
  override suspend fun emit(prm: AIAssistantPrompt?) {
    // Cancelling the parent job also cancels its launched collectors, so edits to a deselected
    // prompt stop affecting the session.
    lastUpdateJob.get()?.cancel()
    lastUpdateJob.set(null)
    if (prm != null) {
      lastUpdateJob.set(scope.async {
        // Shared with GeneratedNameCollector; set true just before a generated title is written
        // into name.
        val generatedNameUpdateInProgress = AtomicBoolean(false)
        launch {
          // drop(1) skips each flow's first emission on collection, so subscribing alone never
          // marks the session modified.
          prm.name.drop(1).collect(
            GeneratedNameCollector(
              generatedNameUpdateInProgress,
              prm,
              session
            )
          )
        }
        launch {
          prm.content.drop(1).collect {
            session.isModified = true
            // Only prompts without a custom title get their name regenerated from content.
            if (!prm.hasCustomTitle.value) {
              generatedNameUpdateInProgress.set(true)
              prm.name.value = prm.generateTitle()
            }
          }
        }
        launch {
          prm.showInPopup.drop(1).collect {
            session.isModified = true
          }
        }
        launch {
          prm.waitForInput.drop(1).collect {
            session.isModified = true
          }
        }
      })
    }
  }
}
