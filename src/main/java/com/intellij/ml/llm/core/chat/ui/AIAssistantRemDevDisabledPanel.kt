/*
 * Fills the inherited disabled-panel layout with a static warning: a centered warning icon and one
 * line of muted explanatory text from the bundle. It has no controls or bindings.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.icons.AllIcons
import com.intellij.ml.llm.LLMBundle
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.dsl.gridLayout.UnscaledGapsY
import com.intellij.util.ui.JBUI

class AIAssistantRemDevDisabledPanel(project: Project) : AIAssistantDisabledBasePanel(project) {
  override fun Panel.createCenterContent() {
    row { icon(AllIcons.General.WarningDialog).align(AlignX.CENTER).customize(UnscaledGaps(bottom = 2)) }
    row {
      // The text uses the same muted ContextHelp foreground as the hint in the out-of-prompts
      // panel.
      text(LLMBundle.message("panel.rem.dev.disabled.comment")).align(AlignX.FILL).applyToComponent {
        foreground = JBUI.CurrentTheme.ContextHelp.FOREGROUND
      }
    }.customize(UnscaledGapsY(bottom = 2))
  }
}
