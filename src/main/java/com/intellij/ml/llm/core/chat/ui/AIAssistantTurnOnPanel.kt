/*
 * Builds the center content of a disabled-assistant panel that offers to turn the assistant on. It
 * shows a dimmed explanation and a clickable text. Clicking the text stores the turned-on flag in
 * the project settings, then fires a settings-changed event for the project.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.settings.LLMProjectSettingsManager
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.gridLayout.UnscaledGapsY
import com.intellij.util.ui.JBUI

class AIAssistantTurnOnPanel(project: Project) : AIAssistantDisabledBasePanel(project) {
  override fun Panel.createCenterContent() {
    row {
      text(LLMBundle.message("panel.turn.on.comment"))
        .align(AlignX.FILL)
        .applyToComponent {
          foreground = JBUI.CurrentTheme.ContextHelp.FOREGROUND
        }
    }.customize(UnscaledGapsY(bottom = 2))


    row {
      val linkText = LLMBundle.message("panel.turn.on.link")
      // The lambda runs each time the text's link is clicked.
      text(linkText) {
        val settings = LLMProjectSettingsManager.getInstance(project)
        settings.setTurnedOn(true)
        // Fired only after the flag is set, so anything reacting to the event reads the new value.
        LLMProjectSettingsManager.fireSettingsChanged(project)
      }.align(AlignX.FILL)
    }
  }
}
