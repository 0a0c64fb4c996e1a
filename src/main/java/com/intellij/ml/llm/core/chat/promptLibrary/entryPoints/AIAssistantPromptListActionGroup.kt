/*
 * Base group that lists library prompt actions for one place. doAction is passed as the callback
 * for the child actions, so subclasses decide what choosing a prompt does. Each getChildren call
 * asks getPromptLibraryActions for the list again.
 */
package com.intellij.ml.llm.core.chat.promptLibrary.entryPoints

import com.intellij.ml.llm.core.chat.promptLibrary.core.AIAssistantPrompt
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

abstract class AIAssistantPromptListActionGroup(private val place: AIAssistantPromptLibraryIntentionsPlace) : ActionGroup() {
  override fun getChildren(e: AnActionEvent?): Array<AnAction> {
    return getPromptLibraryActions(place, ::doAction).toTypedArray()
  }

  /**
   * Receives the event that triggered the child action and the prompt that child represents.
   */
  protected abstract fun doAction(e: AnActionEvent, prompt: AIAssistantPrompt)

  /**
   * Child listing runs on a background thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
