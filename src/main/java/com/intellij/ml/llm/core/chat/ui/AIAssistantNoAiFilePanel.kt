/*
 * Shows the disabled state used when the AI file is absent. It stacks a centered warning icon, an
 * explanation in context-help color and a link. The link opens the file that ProjectFileKillSwitch
 * reports for the project through RevealFileAction. A null file makes the click do nothing, and
 * any error while opening is logged rather than shown to the user.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.icons.AllIcons
import com.intellij.ide.actions.RevealFileAction
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.ProjectFileKillSwitch
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.dsl.gridLayout.UnscaledGapsY
import com.intellij.util.ui.JBUI

class AIAssistantNoAiFilePanel(project: Project) : AIAssistantDisabledBasePanel(project) {

  companion object {
    val LOG: Logger = Logger.getInstance(AIAssistantNoAiFilePanel::class.java)
  }

  override fun Panel.createCenterContent() {
    row {
      val warningIcon = AllIcons.General.WarningDialog
      icon(warningIcon)
        .align(AlignX.CENTER)
        .customize(UnscaledGaps(bottom = 2))
    }
    row {
      text(LLMBundle.message("panel.no.ai.file.comment")).align(AlignX.FILL)
        .applyToComponent { foreground = JBUI.CurrentTheme.ContextHelp.FOREGROUND }
    }.customize(UnscaledGapsY(bottom = 2))
    row {
      text(LLMBundle.message("panel.no.ai.file.link")) {
        // A null result skips the open, so the link stays inert when no file is reported.
        ProjectFileKillSwitch.getFile(project)?.let {
          try {
            RevealFileAction.openFile(it.toNioPath())
          } catch (e: Exception) {
            LOG.warn(e)
          }
        }
      }.align(AlignX.FILL)
    }
  }
}
