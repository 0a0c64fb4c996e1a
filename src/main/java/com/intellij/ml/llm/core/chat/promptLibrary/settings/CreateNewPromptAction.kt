/*
 * A toolbar action that asks the settings-page session to create a new prompt. The session does
 * all the work; the action only supplies its label and icon.
 */
package com.intellij.ml.llm.core.chat.promptLibrary.settings

import com.intellij.icons.AllIcons
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.promptLibrary.core.AIAssistantPromptLibrarySettingsPageSession
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

internal class CreateNewPromptAction(private val session: AIAssistantPromptLibrarySettingsPageSession) :
  AnAction(LLMBundle.message("promptlibrary.action.createPrompt")) {
  override fun actionPerformed(e: AnActionEvent) {
    session.createPrompt()
  }

  /**
   * Only the add icon is set here; enablement is left unchanged.
   */
  override fun update(e: AnActionEvent) {
    e.presentation.icon = AllIcons.General.Add
  }

  /**
   * update runs on a background thread because it reads nothing beyond the event's presentation.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
