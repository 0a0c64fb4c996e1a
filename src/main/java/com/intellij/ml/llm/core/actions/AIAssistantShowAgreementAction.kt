/*
 * Shows the AI service agreement dialog for the current project, after logging whether the latest
 * agreement version has been accepted. A registry flag chooses between the short and the full form
 * of the dialog.
 */
package com.intellij.ml.llm.core.actions

import com.intellij.ml.llm.core.license.agreement.AiAgreementManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.registry.Registry

private val logger = Logger.getInstance(AIAssistantShowAgreementAction::class.java)

class AIAssistantShowAgreementAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    // The dialog is shown for a project, so without one nothing is logged or shown.
    val project = e.project ?: return
    val agreementManager = AiAgreementManager.getInstance()
    logger.info("AI Service agreement is ${if (agreementManager.isLatestAIAgreementAccepted()) "accepted" else "not accepted"} for ${agreementManager.getLatestAgreementVersion()} version")
    agreementManager.showEulaAcceptanceDialog(
      project,
      shortVersion = Registry.`is`("llm.license.show.short.ai.agreement")
    )
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
