/*
 * Maps between AIAssistantPrompt, with its live flows, and AIAssistantStoredPrompt, holding plain
 * values, and exposes load and save through an application service.
 */
package com.intellij.ml.llm.core.chat.promptLibrary.core

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service

private fun AIAssistantPrompt.toStored(): AIAssistantStoredPrompt {
  return AIAssistantStoredPrompt(id, createdAt, name.value, content.value, waitForInput.value, showInPopup.value, showInInput.value, hasCustomTitle.value, isBuiltIn, priority.value)
}

private fun AIAssistantStoredPrompt.toNormal(): AIAssistantPrompt {
  // For built-in prompts, the name comes from localizeId for the id and falls back to the stored
  // name when that gives null.
  val localizedName = if (isBuiltIn) AIAssistantPromptLibraryStorage.localizeId(id) ?: this.name else this.name
  return AIAssistantPrompt(id, createdAt, isBuiltIn, localizedName, content, waitForInput, showInPopup, showInInput, hasCustomTitle, priority)
}

/**
 * The prompt library as the rest of the assistant sees it: the stored prompts, built-in and the user's.
 */
@Service(Service.Level.APP)
class AIAssistantPromptLibraryService {
  /**
   * Looks up the storage instance on every access instead of caching it.
   */
  private val storage: AIAssistantPromptLibraryStorage get() = AIAssistantPromptLibraryStorage.getInstance()

  fun getAllPrompts(): List<AIAssistantPrompt> = storage.getAll().map { it.toNormal() }

  /**
   * Stores [prompts] as they are now.
   */
  fun updateAll(prompts: List<AIAssistantPrompt>) {
    // Each prompt is snapshotted from its current flow values at call time.
    storage.saveAll(prompts.map { it.toStored() })
  }

  companion object {
    fun getInstance(): AIAssistantPromptLibraryService = service()
  }
}
