/*
 * Shows a waiting state on the inherited activation panel while plan selection loads. Its bottom
 * row holds a spinning icon and a muted loading message.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ml.llm.LLMBundle
import com.intellij.openapi.project.Project
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap

import javax.swing.JComponent

class AIAssistantLoadingPanel(project: Project) : AIAssistantActivatePanel(project) {
  /**
   * Returns null because the loading view has no control that should take initial focus.
   */
  override fun getDefaultComponent(): JComponent? = null

  override fun Panel.createBottomPanel() {
    row {
      icon(AnimatedIcon.Default.INSTANCE).gap(RightGap.SMALL).align(AlignY.TOP)
      text(LLMBundle.message("panel.select.plan.loading"))
        .applyToComponent { foreground = AIAssistantColors.emptyStateForeground }
      cell()
    }
  }
}
