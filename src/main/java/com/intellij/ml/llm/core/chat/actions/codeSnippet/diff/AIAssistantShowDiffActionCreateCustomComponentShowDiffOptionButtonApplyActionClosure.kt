/*
 * A menu action that applies the snippet at once: it uses the data context of the toolbar hosting
 * the option button, calls replaceSelectedText, and then logs an apply-immediately statistic.
 */
package com.intellij.ml.llm.core.chat.actions.codeSnippet.diff

import com.intellij.ml.llm.core.statistics.CommonLoggerService
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys

class AIAssistantShowDiffActionCreateCustomComponentShowDiffOptionButtonApplyActionClosure(private val optionButton: ShowDiffOptionButton, private val action: AIAssistantShowDiffAction, text: String) :
  AnAction(text) {
  override fun actionPerformed(e: AnActionEvent) {
    val context = ActionToolbar.getDataContextFor(optionButton)

    // Logging depends only on a project being present, so it still happens when
    // replaceSelectedText returned early without changing anything.
    action.replaceSelectedText(context)
    val project = context.getData(CommonDataKeys.PROJECT)
    if (project != null) {
      CommonLoggerService.getInstance().logRefactoringApplyImmediately(project)
    }
  }
}
