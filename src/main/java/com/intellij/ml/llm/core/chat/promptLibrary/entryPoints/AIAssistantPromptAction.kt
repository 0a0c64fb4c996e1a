/*
 * Wraps one library prompt as an IDE action. Each update sets the action's text to the prompt's
 * formatted name. Performing the action passes the event and the prompt to the supplied callback.
 */
package com.intellij.ml.llm.core.chat.promptLibrary.entryPoints

import com.intellij.ml.llm.core.chat.promptLibrary.core.AIAssistantPrompt
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class AIAssistantPromptAction(val prompt: AIAssistantPrompt, private val action: (AnActionEvent, AIAssistantPrompt) -> Unit) : AnAction() {
  /**
   * Update only reads the prompt's name, so it runs on a background thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.text = prompt.formattedName
  }

  override fun actionPerformed(e: AnActionEvent) {
    action(e, prompt)
  }
}
