/*
 * Offers to open the Playwright config's testDir value when the selected location has no run
 * configuration yet. update checks the place, any existing configurations and the Playwright
 * producer, then labels the action with the config file name. actionPerformed resolves the same
 * testDir pointer again and navigates to it.
 */
package com.intellij.aqua.runners.playwright.js

import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.actions.RunConfigurationProducer
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.pom.Navigatable

internal class ModifyPlaywrightConfigFileAction : AnAction() {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    // With no project, the presentation is left unchanged.
    val project = e.project ?: return

    if (e.place != "ICON_NAVIGATION_SECONDARY_BUTTON") {
      e.presentation.setEnabledAndVisible(false)
      return
    }
    val context = ConfigurationContext.getFromContext(e.dataContext, e.place)
    val configurationsFromContext = context.configurationsFromContext
    val playwrightProducer = RunConfigurationProducer.getProducers(project).firstOrNull {
      it is PlaywrightRunConfigurationProducer
    } as? PlaywrightRunConfigurationProducer

    // Shown only when no configuration exists for the context yet and Playwright can handle it
    if (!configurationsFromContext.isNullOrEmpty() || playwrightProducer?.isPlaywrightCompatibleContext(context) != true) {
      e.presentation.setEnabledAndVisible(false)
      return
    }

    // If no testDir literal is found, the presentation keeps its current state rather than being
    // hidden.
    val testDirValue = getPlaywrightSettingsTestDirValuePsiReference(context) ?: return
    val containingFile = testDirValue.containingFile ?: return
    val fileName = containingFile.name ?: return
    e.presentation.text = AquaRunnersPlaywrightBundle.message("action.modify.playwright.configuration.text", fileName)
    e.presentation.setEnabledAndVisible(true)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val context = ConfigurationContext.getFromContext(e.dataContext, e.place)
    // Only a Navigatable element is opened; a missing pointer or element does nothing.
    getPlaywrightSettingsTestDirValuePsiReference(context)?.element?.let { (it as? Navigatable)?.navigate(true) }
  }
}
