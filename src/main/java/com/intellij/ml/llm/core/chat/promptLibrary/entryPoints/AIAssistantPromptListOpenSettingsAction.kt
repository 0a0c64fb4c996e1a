/*
 * Singleton menu entry that opens the prompt library settings page; the chat prompt list appends
 * this same instance after its separator.
 */
package com.intellij.ml.llm.core.chat.promptLibrary.entryPoints

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.promptLibrary.settings.AIAssistantPromptLibraryConfigurable
import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil

object AIAssistantPromptListOpenSettingsAction : AnAction() {
  override fun update(e: AnActionEvent) {
    e.presentation.text = LLMBundle.message("promptlibrary.actions.addCustomPrompts")
    // The entry is greyed out unless the assistant is active for the event's project.
    e.presentation.isEnabled = AIAssistantUIUtil.isAssistantActive(e.project)
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Without a project there is no settings dialog to open, so the click is ignored.
    val project = e.project ?: return
    ShowSettingsUtil.getInstance().showSettingsDialog(project, AIAssistantPromptLibraryConfigurable::class.java)
  }

  override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
