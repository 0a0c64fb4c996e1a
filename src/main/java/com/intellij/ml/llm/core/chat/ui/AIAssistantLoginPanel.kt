/*
 * Adds a login button to the inherited activation panel. A click starts sign-in through
 * GrazieJbaAuthService for this project, then records the click with the authorization event
 * logger. The button is also the default component.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.grazieAPI.GrazieJbaAuthService
import com.intellij.ml.llm.core.statistics.fus.AIAssistantAuthorizationEventLogger
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Panel

import javax.swing.JButton
import javax.swing.JComponent

class AIAssistantLoginPanel(project: Project): AIAssistantActivatePanel(project) {
  /**
   * Assigned only when createButtonsPanel builds the row, so getDefaultComponent throws if called
   * before the panel is built.
   */
  private lateinit var btnLogin: JButton

  override fun getDefaultComponent(): JComponent = btnLogin

  override fun Panel.createButtonsPanel() {
    row {
      btnLogin = AIAssistantUIUtil.defaultStyle(button(LLMBundle.message("panel.login.button")) {
        GrazieJbaAuthService.getInstance().startJbaLogIn(project)
        AIAssistantAuthorizationEventLogger.logLogInToJBAccountClicked(project)
      }).component
      cell()
    }.mediumSpaceAfter()
  }
}
