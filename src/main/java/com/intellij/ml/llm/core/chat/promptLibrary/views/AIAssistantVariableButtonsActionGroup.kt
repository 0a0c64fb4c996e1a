/*
 * Builds the contents of the variable toolbar. The first item is a disabled caption label. It is
 * followed by one AIAssistantVariableButtonAction for each variable that the variables service
 * marks as featured.
 */
package com.intellij.ml.llm.core.chat.promptLibrary.views

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.promptLibrary.core.variables.AIAssistantPromptLibraryVariablesService
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ToolbarLabelAction
import javax.swing.JComponent

internal object AIAssistantVariableButtonsActionGroup : ActionGroup() {
  /**
   * Children are rebuilt on every call, so the buttons follow the service's current variables; if
   * no variable is featured, only the label remains.
   */
  override fun getChildren(e: AnActionEvent?): Array<AnAction> {
    val actions: MutableList<AnAction> = mutableListOf(object : ToolbarLabelAction() {
      init {
        templatePresentation.text = LLMBundle.message("promptlibrary.action.addVariable.label")
      }

      override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
        val component = super.createCustomComponent(presentation, place)
        // Disabling the caption's component sets it apart from the clickable variable buttons.
        component.isEnabled = false
        return component
      }

      override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
      }
    })

    // Buttons keep the order of the service's all list after filtering.
    val featuredVariables = AIAssistantPromptLibraryVariablesService.getInstance().all.filter { it.featured }
    actions.addAll(featuredVariables.map { AIAssistantVariableButtonAction(it) })

    return actions.toTypedArray()
  }
}
