/*
 * Supplies the inline completion provider's tooltip: a localized title, and a panel built by
 * LLMInlineCompletionTooltipFactory with a comment line and a single action that opens the LLM
 * settings page.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.codeInsight.inline.completion.InlineCompletionProviderPresentation
import com.intellij.icons.AllIcons
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.settings.LLMConfigurable
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project

import javax.swing.JComponent

internal object LLMInlineCompletionProviderPresentation : InlineCompletionProviderPresentation {
  override fun getTooltipText(): String = LLMBundle.message("llm.inline.completion.tooltip.name")

  override fun getTooltip(project: Project?): JComponent {
    return LLMInlineCompletionTooltipFactory.defaultProviderTooltip(
      comment = LLMBundle.message("llm.inline.completion.tooltip.comment"),
      icon = null,
      actions = arrayOf(settingsAction(project))
    )
  }

  /**
   * The nullable project is captured by the returned action and passed unchanged to
   * showSettingsDialog only when the action runs. A new action instance is built on every call, so
   * each tooltip gets its own.
   */
  fun settingsAction(project: Project?): AnAction {
    return object : AnAction(
      LLMBundle.message("llm.inline.completion.tooltip.settings.text"),
      LLMBundle.message("llm.inline.completion.tooltip.settings.description"),
      AllIcons.General.GearPlain
    ) {
      override fun actionPerformed(e: AnActionEvent) {
        ShowSettingsUtil.getInstance().showSettingsDialog(project, LLMConfigurable::class.java)
      }
    }
  }
}
