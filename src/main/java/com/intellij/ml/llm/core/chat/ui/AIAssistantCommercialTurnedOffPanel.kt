/*
 * Replaces the activation panel's top area with a full-width turned-off notification pane. When an
 * access check is needed, the pane starts it in the panel's own scope. It also adds an action
 * label that opens the enablement help page in the browser.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ide.BrowserUtil
import com.intellij.ml.llm.LLMBundle
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import javax.swing.JComponent

class AIAssistantCommercialTurnedOffPanel(project: Project) : AIAssistantActivatePanel(project) {
  /**
   * Returning null means this panel offers no component for default focus.
   */
  override fun getDefaultComponent(): JComponent? = null

  override fun Panel.createTopPanel() {
    row {
      cell(TurnedOffEditorNotificationPane(project).apply {
        if (isCheckAccessNeeded()) {
          addCheckAccess(this@AIAssistantCommercialTurnedOffPanel.panelScope)
        }
        createActionLabel(LLMBundle.message("panel.commercial.turned.off.how.turn.on")) {
          BrowserUtil.open("https://assistant-help.example/enable")
        }
      }).customize(UnscaledGaps.EMPTY).align(AlignX.FILL)
    }
  }
}
