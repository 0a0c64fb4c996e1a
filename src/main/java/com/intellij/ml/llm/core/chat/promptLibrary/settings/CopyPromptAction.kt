/*
 * A toolbar action that copies the prompt currently selected on the settings page. The session
 * does all the work; the action only supplies its label and icon.
 */
package com.intellij.ml.llm.core.chat.promptLibrary.settings

import com.intellij.icons.AllIcons
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.promptLibrary.core.AIAssistantPromptLibrarySettingsPageSession
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

internal class CopyPromptAction(private val session: AIAssistantPromptLibrarySettingsPageSession) :
  AnAction(LLMBundle.message("promptlibrary.action.copyPrompt")) {
  override fun actionPerformed(e: AnActionEvent) {
    session.copyCurrent()
  }

  /**
   * Only the copy icon is set here; enablement is left unchanged.
   */
  override fun update(e: AnActionEvent) {
    e.presentation.icon = AllIcons.Actions.Copy
  }

  /**
   * update runs on a background thread, which is enough because it only touches the presentation.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
