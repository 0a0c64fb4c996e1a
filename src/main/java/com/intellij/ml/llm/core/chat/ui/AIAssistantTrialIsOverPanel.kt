/*
 * Builds the center content of a disabled-assistant panel shown when the trial is over. It stacks
 * an error icon, a full-width message and a dimmed comment, then a centered row of two buttons.
 * Uses the createCenterContent hook from AIAssistantDisabledBasePanel.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ide.BrowserUtil
import com.intellij.icons.AllIcons
import com.intellij.ml.llm.LLMBundle
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps

class AIAssistantTrialIsOverPanel(project: Project) : AIAssistantDisabledBasePanel(project) {
  override fun Panel.createCenterContent() {
    row {
      icon(AllIcons.General.ErrorDialog)
        .align(AlignX.CENTER)
        .customize(UnscaledGaps(bottom = 2))
    }

    row {
      text(LLMBundle.message("panel.trial.is.over"))
        .align(AlignX.FILL)
    }

    row {
      text(LLMBundle.message("panel.trial.is.over.comment"))
        .align(AlignX.FILL)
        .applyToComponent {
          // The context-help foreground colors the comment as secondary text, unlike the message
          // above it.
          foreground = com.intellij.util.ui.JBUI.CurrentTheme.ContextHelp.FOREGROUND
        }
    }.bottomGap(com.intellij.ui.dsl.builder.BottomGap.SMALL)

    // The nested panel lets the button row be centered as one group instead of stretching across
    // the width.
    panel {
      row {
        // This button gets the default style and opens a fixed web page in the browser when
        // clicked.
        AIAssistantUIUtil.defaultStyle(button(LLMBundle.message("panel.trial.is.over.unlimited")) {
          BrowserUtil.open("https://jb.gg/jbsai")
        })
        // Starts license activation for the project this panel was created with.
        button(LLMBundle.message("panel.trial.is.over.activate")) {
          AIAssistantUIUtil.activateLicense(project)
        }
        cell()
      }
    }.align(AlignX.CENTER)
  }
}
