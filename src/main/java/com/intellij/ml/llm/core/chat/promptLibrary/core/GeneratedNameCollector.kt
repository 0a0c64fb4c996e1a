package com.intellij.ml.llm.core.chat.promptLibrary.core

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.FlowCollector

internal class GeneratedNameCollector(
  private val generatedNameUpdateInProgress: AtomicBoolean,
  private val prm: AIAssistantPrompt,
  private val session: AIAssistantPromptLibrarySettingsPageSession
) : FlowCollector<String> {
  override suspend fun emit(value: String) {
    // A name change that was not produced by title generation marks the title as custom.
    if (!generatedNameUpdateInProgress.get()) {
      prm.hasCustomTitle.value = true
    }

    // Cleared after every emission, so the flag covers exactly one name change.
    generatedNameUpdateInProgress.set(false)

    // send suspends until a receiver takes the update, since the channel is created without a
    // buffer.
    session.selectedPromptUpdates.send(prm to AIAssistantPromptUpdates.Name)
    session.isModified = true
  }
}
