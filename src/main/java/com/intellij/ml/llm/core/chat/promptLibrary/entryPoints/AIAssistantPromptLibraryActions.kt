package com.intellij.ml.llm.core.chat.promptLibrary.entryPoints

import com.intellij.ml.llm.core.chat.promptLibrary.core.AIAssistantPrompt
import com.intellij.ml.llm.core.chat.promptLibrary.core.AIAssistantPromptLibraryService
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

/**
 * One action per library prompt offered at [place] (the editor's popup, or the chat's input), highest priority
 * first; running one hands the prompt to [action].
 */
fun getPromptLibraryActions(place: AIAssistantPromptLibraryIntentionsPlace,
                            action: (AnActionEvent, AIAssistantPrompt) -> Unit): List<AnAction> =
  AIAssistantPromptLibraryService.getInstance().getAllPrompts()
    .filter {
      when (place) {
        AIAssistantPromptLibraryIntentionsPlace.MainEditor -> it.showInPopup.value
        AIAssistantPromptLibraryIntentionsPlace.ToolWindow -> it.showInInput.value
      }
    }
    .sortedByDescending { it.priority.value }
    .map { AIAssistantPromptAction(it, action) }
