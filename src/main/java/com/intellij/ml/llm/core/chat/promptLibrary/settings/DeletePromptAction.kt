/*
 * A toolbar action that deletes the selected prompt after a yes/no confirmation. The session
 * performs the deletion; the action adds the dialog, its label and its icon.
 */
package com.intellij.ml.llm.core.chat.promptLibrary.settings

import com.intellij.icons.AllIcons
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.promptLibrary.core.AIAssistantPromptLibrarySettingsPageSession
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ui.Messages

internal class DeletePromptAction(private val session: AIAssistantPromptLibrarySettingsPageSession) :
  AnAction(LLMBundle.message("promptlibrary.action.deletePrompt")) {
  override fun actionPerformed(e: AnActionEvent) {
    // Any result other than Yes, including closing the dialog, returns without deleting anything.
    if (Messages.showYesNoDialog(
        LLMBundle.message("promptlibrary.action.deletePrompt.question"),
        LLMBundle.message("promptlibrary.action.deletePrompt.confirm"),
        AllIcons.General.QuestionDialog
      ) != Messages.YES) return
    session.deleteCurrent()
  }

  override fun update(e: AnActionEvent) {
    // Only the icon is set here; enablement is left unchanged.
    e.presentation.icon = AllIcons.Actions.GC
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
