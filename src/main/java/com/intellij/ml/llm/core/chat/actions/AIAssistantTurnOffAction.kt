/*
 * Turns the assistant off for the current project by updating its project settings and firing a
 * settings-changed notification. The action is enabled only when a project exists and the
 * assistant is currently on.
 */
package com.intellij.ml.llm.core.chat.actions

import com.intellij.ml.llm.core.settings.LLMProjectSettingsManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project

class AIAssistantTurnOffAction: DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val settings = getSettings(e) ?: return
    settings.setTurnedOn(false)
    // e.project is non-null here, because getSettings returns settings only when a project exists.
    LLMProjectSettingsManager.fireSettingsChanged(project = e.project!!)
  }

  override fun update(e: AnActionEvent) {
    val presentation = e.presentation
    val settings = getSettings(e)
    presentation.isEnabled = settings?.isTurnedOn() ?: false
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  private fun getSettings(e: AnActionEvent): LLMProjectSettingsManager? {
    val project: Project = e.project ?: return null
    return LLMProjectSettingsManager.getInstance(project)
  }
}
