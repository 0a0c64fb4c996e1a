/*
 * Reports in an info dialog whether the current license has AI enabled. actionPerformed either
 * shows a no-license message or gets a localized enabled or disabled word from getAiEnabledStatus
 * and fills it into the message template.
 */
package com.intellij.ml.llm.core.actions

import com.intellij.ml.llm.LLMBundle
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.Messages
import com.intellij.ui.LicensingFacade
import org.jetbrains.annotations.Nls

class AIAssistantShowAiEnabledAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val title = LLMBundle.message("ai.assistant.show.ai.enabled.dialog.title")
    val licensingFacade = LicensingFacade.getInstance()
    // A null facade means there is no license data to read, so a separate message is shown instead
    // of a status.
    if (licensingFacade == null) {
      val message = LLMBundle.message("ai.assistant.show.ai.enabled.dialog.no.license.message")
      Messages.showInfoMessage(message, title)
    }
    else {
      val status = getAiEnabledStatus(licensingFacade)
      val message = LLMBundle.message("ai.assistant.show.ai.enabled.dialog.ai.enabled.message", status)
      Messages.showInfoMessage(message, title)
    }
  }

  private fun getAiEnabledStatus(licensingFacade: LicensingFacade): @Nls String {
    // Only the ai_enabled flag is read, and each of its two values maps to one fixed bundle
    // string.
    return if (licensingFacade.ai_enabled) {
      LLMBundle.message("ai.assistant.show.ai.enabled.dialog.enabled.option")
    } else {
      LLMBundle.message("ai.assistant.show.ai.enabled.dialog.disabled.option")
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
